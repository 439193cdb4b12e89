/*
 * Binds to the one service that answers SERVICE_ACTION and tracks the connection in a state field
 * shared between threads. startBinding posts a message to a background handler thread, whose
 * handler resolves the action to an explicit component and calls the subclass's bindToService. The
 * subclass's ServiceConnection callbacks then store the binder and mark the state CONNECTED, or
 * reset it to IDLE on disconnect. waitForBinder restarts binding when idle and polls the state
 * until it is connected, failed or timed out.
 */
package com.evretec.smartposapi.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 服务连接方式
 * 
 */

abstract class ServiceBinder {
	private static ServiceBinder instance = null;
	static ServiceBinder getInstance(){
		if(instance == null){
			synchronized (ServiceBinder.class) {
				if(instance == null){
					if(Build.VERSION.SDK_INT >= 24){
						instance = new DirectServiceBinder();
					}else{
						instance = new DirectServiceBinder();
					}
				}
			}
		}
		return instance;
	}
	
	/**
	 * Keeps the application context so the binding is not tied to the caller's component; a null
	 * context returns at once and starts nothing.
	 */
	final void startBinding(Context context){
		if(context == null){
			return;
		}
		appContext = context.getApplicationContext();
		ensureHandler();
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * action for bind service.
	 */
	public static final String SERVICE_ACTION = "com.welbera.smartpos.service";

	protected Context appContext;

	/**
	 * FAILED means no single matching service was found, BOUND that bindService accepted the
	 * request, and CONNECTED that a binder has arrived; a disconnect returns the state to IDLE.
	 */
	private static final int STATE_FAILED = -1, STATE_IDLE = 0, STATE_BOUND = 1, STATE_CONNECTED = 2;
	protected int state = STATE_IDLE;
	private HandlerThread handlerThread;
	protected Handler handler;

	boolean isConnected() {
		return state == ServiceBinder.STATE_CONNECTED;
	}

	protected abstract boolean bindToService(Intent service);

	abstract IBinder waitForBinder() throws PackageManager.NameNotFoundException;
	
	/**
	 * The thread and handler are created on the first startBinding and reused by every later call.
	 */
	private void ensureHandler() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread("BindService");
			handlerThread.start();
		}
		if (handler == null) {
			handler = new Handler(handlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Only an IDLE binder starts a bind, so messages arriving while BOUND or
					// CONNECTED do nothing. A refused bind stays IDLE so a later startBinding
					// retries, while an unresolvable service sets FAILED, which nothing in this
					// class leaves again.
					if (state == STATE_IDLE) {
						Intent service = new Intent();
						service.setAction(SERVICE_ACTION);
						service = resolveService(appContext, service);
						if (service != null) {
							if (ServiceBinder.this.bindToService(service)) {
								state = STATE_BOUND;
							} else {
								state = STATE_IDLE;
							}
						} else {
							state = STATE_FAILED;
						}
					}
				}
			};
		}
	}
	
	static Intent resolveService(Context context, Intent originalIntent) {
	    List<ResolveInfo> resInfo = context
	            .getPackageManager().queryIntentServices(originalIntent, 0);
	    // Both zero and several matches return null, which the handler turns into STATE_FAILED.
	    if (resInfo == null || resInfo.size() != 1) { // 只能有一个Service
	        return null;
	    }
	    ResolveInfo serviceInfo = resInfo.get(0);
	    String packageName = serviceInfo.serviceInfo.packageName;
	    String className = serviceInfo.serviceInfo.name;
	    ComponentName component = new ComponentName(packageName, className);

	    // The copy keeps the action and adds the component, giving the explicit intent that
	    // bindService expects.
	    Intent explicitIntent = new Intent(originalIntent);
	    explicitIntent.setComponent(component);

	    return explicitIntent;
	}

	private static class DirectServiceBinder extends ServiceBinder implements ServiceConnection {
		private IBinder binder;
	
		@Override
		protected boolean bindToService(Intent service) {
			service = new Intent(service);
			return appContext.bindService(service, this, Context.BIND_AUTO_CREATE);
		}

		@Override
		public IBinder waitForBinder() throws PackageManager.NameNotFoundException {
			if (state == STATE_IDLE) {
				startBinding(appContext);
			}
			// waiting would block the main thread, so only other threads wait for the connection
			if (Looper.getMainLooper() != Looper.myLooper()) {
				// Polls every 10 ms for about 5000 ms at most. After a timeout, or on the main
				// thread where no polling happens, the binder field may still be null and is
				// returned as is.
				long startTime = SystemClock.elapsedRealtime();
				while (state != STATE_CONNECTED) {
					if (state == STATE_FAILED) {
						throw new PackageManager.NameNotFoundException("Application not installed");
					}
					SystemClock.sleep(10);
					if (SystemClock.elapsedRealtime() - startTime > 5000) {
						break;
					}
				}
			}
			return binder;
		}

		/*
		 * Implementation of ServiceConnection
		 */
		public void onServiceConnected(ComponentName name, IBinder service) {
			// bindService delivers this callback on the main thread; the stored binder is what
			// waitForBinder returns once it sees CONNECTED.
			binder = service;
			state = STATE_CONNECTED;
		}

		public void onServiceDisconnected(ComponentName name) {
			binder = null;
			state = STATE_IDLE;
		}
	}
	
	/**
	 * Binds through bindServiceAsUser, looked up by reflection, and passes the handler so
	 * callbacks arrive on the binding thread. Unlike DirectServiceBinder, its waitForBinder polls
	 * on every thread, main included.
	 */
	@SuppressWarnings("unused")
	private static class ReflectServiceBinder extends ServiceBinder implements ServiceConnection {
		private IBinder binder;

		@Override
		protected boolean bindToService(Intent service) {
			Object bindService = appContext;
			try {
				Method bindServiceAsUser = bindService.getClass().getMethod("bindServiceAsUser", Intent.class, ServiceConnection.class, int.class, Handler.class, UserHandle.class);
				bindServiceAsUser.setAccessible(true);
				return (Boolean)bindServiceAsUser.invoke(bindService, service, this, Context.BIND_AUTO_CREATE, handler, android.os.Process.myUserHandle());
			} catch (Exception e) {
				// Any lookup or invocation failure is logged and treated as a refused bind, so the
				// state stays IDLE.
				Log.e("AidlManager_A7", e.getMessage());
			}
			return false;
		}

		@Override
		public IBinder waitForBinder() throws PackageManager.NameNotFoundException {
			if (state == STATE_IDLE) {
				startBinding(appContext);
			}
			long startTime = SystemClock.elapsedRealtime();
			while (state != STATE_CONNECTED) {
				if (state == STATE_FAILED) {
					throw new PackageManager.NameNotFoundException("Application not installed");
				}
				SystemClock.sleep(10);
				if (SystemClock.elapsedRealtime() - startTime > 5000) {
					break;
				}
			}
			return binder;
		}

		/*
		 * Implementation of ServiceConnection
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = service;
			state = STATE_CONNECTED;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
			state = STATE_IDLE;
		}
	}

}
