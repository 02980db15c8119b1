/*
 * Registers AliceModule, built with the React application context, as this package's only native
 * module with React Native, and adds no view managers.
 */
package com.tallelia

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class AlicePackage: ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return listOf(AliceModule(reactContext)).toMutableList()
    }

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        // An empty mutable list means this package contributes no custom views.
        return mutableListOf()
    }

}
