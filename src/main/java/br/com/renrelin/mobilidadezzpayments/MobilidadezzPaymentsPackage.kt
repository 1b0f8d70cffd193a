/*
 * Registers the native modules with React Native: for a given context it yields one
 * AdyenGooglePayModule bound to that context, and it supplies no view managers.
 */
package br.com.renrelin.mobilidadezzpayments

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class MobilidadezzPaymentsPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(AdyenGooglePayModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
