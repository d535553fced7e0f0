/*
 * Hosts a React Native screen inside a lazily created fragment. When the view is built, it creates
 * a ReactInstanceManager that loads the bundled JS, starts the "sphere" app with initialRoute
 * "SettlementCenter", and then passes pause, resume and destroy on to it. The manager is also put
 * in a public static field that another instance can overwrite, so the one built here is kept
 * separately so it can be destroyed. Back presses the JS side does not handle are sent on to the
 * activity.
 */
package com.sp.here.t.user;

import android.os.Bundle;

import com.android.AppCc;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.shizhefei.fragment.LazyFragment;
import com.sp.here.t.rn.CommModule;
import com.sp.here.t.rn.CommPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import java.util.Arrays;
import java.util.List;

public class SettlementT extends LazyFragment implements
        DefaultHardwareBackBtnHandler {

	/** 日志 */
	private final String TAG = "运费结算页面";

	private RNGestureHandlerEnabledRootView mReactRootView;
	public static ReactInstanceManager mReactInstanceManager;
	/** The manager this view built, destroyed with the view even when a newer one took the static field. */
	private ReactInstanceManager ownReactInstanceManager;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		// Clears the AppCc.isOrderHallLT flag each time this view is created.
		AppCc.isOrderHallLT = false;
		mReactRootView = new RNGestureHandlerEnabledRootView(getActivity());
		// With developer support off, the JS always comes from the index.android.bundle asset; the
		// RESUMED starting state matches a view that is about to be shown.
		mReactInstanceManager = ReactInstanceManager.builder()
				.setApplication(getActivity().getApplication())
				.setCurrentActivity(getActivity())
				.setBundleAssetName("index.android.bundle")
				.setJSMainModulePath("index")
				.addPackages(getPackages())
				.setUseDeveloperSupport(false)
				.setInitialLifecycleState(LifecycleState.RESUMED)
				.build();
		ownReactInstanceManager = mReactInstanceManager;

		Bundle bundle = new Bundle();
		bundle.putString("initialRoute", "SettlementCenter");
		mReactRootView.startReactApplication(mReactInstanceManager, "sphere", bundle);
		setContentView(mReactRootView);
	}

	/**
	 * These are the native modules the JS bundle can reach; a module used by the JS but missing
	 * here has no native side to call.
	 */
	private List<ReactPackage> getPackages() {
		return Arrays.<ReactPackage>asList(
				new MainReactPackage(),
				new CommPackage(),
				new SvgPackage(),
				new PickerPackage(),
				new RNCWebViewPackage(),
				new RNGestureHandlerPackage(),
				new ReanimatedPackage(),
				new SafeAreaContextPackage()
				);
	}

	@Override
	public void invokeDefaultOnBackPressed() {
		// React Native calls this when the JS side does not consume a back press, so the activity
		// handles it instead.
		super.getActivity().onBackPressed();
	}

	@Override
	protected void onPauseLazy() {
		super.onPauseLazy();
		// Pause and resume go to whatever manager the static field holds, which may be one built
		// by a newer view.
		if (mReactInstanceManager != null) {
			mReactInstanceManager.onHostPause(getActivity());
		}
	}

	@Override
	protected void onResumeLazy() {
		super.onResumeLazy();
		if (mReactInstanceManager != null) {
			// Passing this fragment as the back handler routes unconsumed back presses to
			// invokeDefaultOnBackPressed.
			mReactInstanceManager.onHostResume(getActivity(), (DefaultHardwareBackBtnHandler) this);
		}
	}

	@Override
	protected void onFragmentStartLazy() {
		// Shares the manager's current React context with CommModule through its static field;
		// until the context has loaded, this value is null.
		CommModule.mContext = mReactInstanceManager.getCurrentReactContext();
	}

	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
		if (mReactInstanceManager != null) {
			mReactInstanceManager.onHostDestroy(getActivity());
		}
		if (mReactRootView != null) {
			// Detaches the JS app from the root view before this view's own manager is destroyed
			// below.
			mReactRootView.unmountReactApplication();
		}
		if (ownReactInstanceManager != null) {
			ownReactInstanceManager.destroy();
		}
	}
}
