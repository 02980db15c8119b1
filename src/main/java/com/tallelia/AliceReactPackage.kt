/*
 * Registers a React Native package that exposes one native module, AliceModule, built with the app
 * context, and no view managers.
 */
package com.tallelia

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class AliceReactPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    val modules = ArrayList<NativeModule>()
    modules.add(AliceModule(reactContext))

    return modules
  }

  /**
   * Returns a new empty list on each call, so this package adds no native UI components.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<out View, out ReactShadowNode<*>>> {
    return ArrayList()
  }
}
