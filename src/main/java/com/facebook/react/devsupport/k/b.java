/*
 * Empty interface with no members; d_2.m accepts one as its callback argument.
 */
package com.facebook.react.devsupport.k;

public interface b {
}
