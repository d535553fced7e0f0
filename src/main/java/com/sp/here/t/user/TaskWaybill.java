/*
 * Hosts a React Native screen inside a lazily created fragment. When its view is first built, it
 * creates a ReactInstanceManager that loads the bundled JavaScript from assets and starts the
 * "sphere" component with initialRoute TaskWaybill. The manager is stored in a public static
 * field, which the lifecycle callbacks, onActivityResult and the context handed to CommModule all
 * use. It is also stored in an instance field, which only onDestroyViewLazy uses to destroy what
 * this view built. The fragment's pause, resume and destroy are forwarded to the static manager as
 * host events.
 */
package com.sp.here.t.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.AppCc;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.shizhefei.fragment.LazyFragment;
import com.sp.here.t.rn.CommModule;
import com.sp.here.t.rn.CommPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import java.util.Arrays;
import java.util.List;

public class TaskWaybill extends LazyFragment implements DefaultHardwareBackBtnHandler {
    private final String TAG="运单列表页面";

    private ReactRootView mReactRootView;
    /**
     * Reassigned by every onCreateViewLazy here, so after several views are built it refers to the
     * most recent manager.
     */
    public static ReactInstanceManager mReactInstanceManager;
    /** The manager this view built, destroyed with the view even when a newer one took the static field. */
    private ReactInstanceManager ownReactInstanceManager;
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        AppCc.isOrderHallLT = false;
        mReactRootView = new ReactRootView(getActivity());
        // Developer support is off, so the JavaScript is read from the index.android.bundle asset
        // rather than a dev server.
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getActivity().getApplication())
                .setCurrentActivity(getActivity())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .addPackages(getPackages())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED) // Lifecycle state to pass in to the instance manager
                .build();
        ownReactInstanceManager = mReactInstanceManager;
        // The string here has to match
        // the string in AppRegistry.registerComponent() in index.*.js
        Bundle bundle = new Bundle();
        bundle.putString("initialRoute",  "TaskWaybill");
        mReactRootView.startReactApplication(mReactInstanceManager, "sphere", bundle);

        setContentView(mReactRootView);
    }

    /**
     * Native packages registered with the manager; the JavaScript can only reach native modules
     * and views these provide, and CommPackage supplies the app's own.
     */
    private List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new CommPackage()
                , new SvgPackage(), new PickerPackage(), new RNCWebViewPackage(), new RNGestureHandlerPackage()
                , new ReanimatedPackage()
                , new SafeAreaContextPackage()
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 61111, or for 61110 when the returned Intent carries a data
        // string, are forwarded, and then only with RESULT_OK; all others stop here.
        if(requestCode == 61111 || (requestCode == 61110 && data != null && data.getDataString() != null)){
            if (resultCode == Activity.RESULT_OK) {
                mReactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
            }
        }

    }
    @Override
    public void invokeDefaultOnBackPressed() {
        // Called when the JavaScript side leaves a back press unhandled; it falls through to the
        // activity's normal back handling.
        super.getActivity().onBackPressed();
    }
    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(getActivity());
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(getActivity(), this);
        }
    }

    @Override
    protected void onFragmentStartLazy() {
        // Publishes the static manager's current React context to CommModule each time the
        // fragment starts.
        CommModule.mContext = mReactInstanceManager.getCurrentReactContext();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Host destroy goes to the static manager. The root view is then unmounted before this
        // view's own manager is destroyed.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(getActivity());
        }
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        if (ownReactInstanceManager != null) {
            ownReactInstanceManager.destroy();
        }
    }
}
