/*
 * Reply of getOperationArea, holding two separate OperationAreaVO fields, so callers decide which
 * one to use.
 */
package com.norrezo.network.data;

/**
 * The operation area the point is in, or else the nearest one.
 */
public class OperationAreaInfo {
    private OperationAreaVO inArea;
    private OperationAreaVO nearestArea;

    public OperationAreaVO getInArea() {
        return inArea;
    }

    public OperationAreaVO getNearestArea() {
        return nearestArea;
    }
}
