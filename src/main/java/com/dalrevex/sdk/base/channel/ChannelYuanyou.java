/*
 * Channel that forwards application and activity callbacks to com.dalrevex.sdk.UnionSDK through
 * reflection. Each forwarding method wraps its work in enableDoing, which runs the callback only
 * when enable() finds the class named by clazzName(). The callback loads UnionSDK, gets its
 * singleton from the static getInstance, looks up the target method by exact name and parameter
 * types, and invokes it. Lifecycle callbacks map to UnionSDK methods prefixed with yy, while the
 * two application hooks and trackEvent keep their own names. Any lookup or invocation failure is
 * printed and swallowed, so callers never receive an exception.
 */
package com.dalrevex.sdk.base.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dalrevex.sdk.base.plugin.EnableDoing;
import com.dalrevex.sdk.common.utils.LifecycleCallback;

import java.lang.reflect.Method;
import java.util.Map;

public class ChannelYuanyou extends ChannelBase {
    private static ChannelYuanyou INSTANCE = null;
    /**
     * Holds the last value returned by UnionSDK.yyOnKeyDown. It is shared across calls and never
     * reset, so when a call is skipped or fails, onKeyDown returns the previous result, which
     * starts out false.
     */
    private boolean onKeyDownResult = false;

    /**
     * Private, so instances come only from getInstance; the superclass constructor runs the
     * dependency check immediately.
     */
    private ChannelYuanyou(Context context) {
        super(context);
    }

    public static ChannelYuanyou getInstance() {
        if (INSTANCE == null) {
            synchronized (ChannelYuanyou.class) {
                if (INSTANCE == null) {
                    // ChannelBase.enable does not read the context it is given, so this first
                    // check depends only on clazzName().
                    INSTANCE = new ChannelYuanyou(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }


    @Override
    public void channelAttachBaseContext(final Application application, final Context context) {
        // The enable check uses the application context, while UnionSDK receives the original
        // context argument.
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                try {
                    Class<?> unionSdk = Class.forName("com.dalrevex.sdk.UnionSDK");
                    Method unionSdkGetInstance = unionSdk.getMethod("getInstance");
                    // getInstance is static, so Method.invoke ignores the receiver; the class
                    // object passed here is never used.
                    Object sdk = unionSdkGetInstance.invoke(unionSdk);

                    // getMethod needs the exact public signature (Application, Context); a renamed
                    // or changed method throws NoSuchMethodException, which the catch below only
                    // prints.
                    Method attachBaseContext = unionSdk.getMethod("channelAttachBaseContext", Application.class, Context.class);
                    attachBaseContext.invoke(unionSdk.cast(sdk), application, context);
                } catch (Exception e) {
                    // Exception covers lookup failures and anything UnionSDK throws, which arrives
                    // wrapped in InvocationTargetException; none of it is rethrown.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void channelOnCreate(final Application application) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                try {
                    Class<?> unionSdk = Class.forName("com.dalrevex.sdk.UnionSDK");
                    Method unionSdkGetInstance = unionSdk.getMethod("getInstance");
                    Object sdk = unionSdkGetInstance.invoke(unionSdk);

                    // Same lookup as channelAttachBaseContext, this time targeting
                    // channelOnCreate(Application).
                    Method onCreate = unionSdk.getMethod("channelOnCreate", Application.class);
                    onCreate.invoke(unionSdk.cast(sdk), application);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    String clazzName() {
        // This is the class whose presence switches the channel on. The calls themselves go to
        // com.dalrevex.sdk.UnionSDK.
        return "com.dalrevex.sdk.yuanyou.AuthService";
    }

    @Override
    public boolean enable(Context context) {
        // Delegates unchanged to ChannelBase.enable, which caches a positive result.
        return super.enable(context);
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                try {
                    Class<?> unionSdk = Class.forName("com.dalrevex.sdk.UnionSDK");
                    Method unionSdkGetInstance = unionSdk.getMethod("getInstance");
                    Object sdk = unionSdkGetInstance.invoke(unionSdk);

                    // The int.class parameters match a method declared with primitive int, not
                    // Integer; invoke unboxes the autoboxed requestCode and resultCode.
                    Method onActivityResult = unionSdk.getMethod("yyOnActivityResult", Activity.class, int.class, int.class, Intent.class);
                    onActivityResult.invoke(unionSdk.cast(sdk), activity, requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                try {
                    Class<?> unionSdk = Class.forName("com.dalrevex.sdk.UnionSDK");
                    Method unionSdkGetInstance = unionSdk.getMethod("getInstance");
                    Object sdk = unionSdkGetInstance.invoke(unionSdk);

                    // Destroy maps to yyOnDestroy, which takes the Activity as its only argument.
                    Method onActivityDestroy = unionSdk.getMethod("yyOnDestroy", Activity.class);
                    onActivityDestroy.invoke(unionSdk.cast(sdk), activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(final Activity activity, final int keyCode, final KeyEvent event) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                try {
                    Class<?> unionSdk = Class.forName("com.dalrevex.sdk.UnionSDK");
                    Method unionSdkGetInstance = unionSdk.getMethod("getInstance");
                    Object sdk = unionSdkGetInstance.invoke(unionSdk);

                    Method onActivityKeyDown = unionSdk.getMethod("yyOnKeyDown", Activity.class, int.class, KeyEvent.class);
                    // invoke returns Object; the cast unboxes a Boolean and throws if UnionSDK
                    // returns null or another type, in which case onKeyDownResult keeps its old
                    // value.
                    onKeyDownResult = (boolean) onActivityKeyDown.invoke(unionSdk.cast(sdk), activity, keyCode, event);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // enableDoing calls doing() directly, so this value reflects the current call when that
        // call succeeded.
        return onKeyDownResult;
    }

    @Override
    public void onNewIntent(final Activity activity, final Intent intent) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                try {
                    Class<?> unionSdk = Class.forName("com.dalrevex.sdk.UnionSDK");
                    Method unionSdkGetInstance = unionSdk.getMethod("getInstance");
                    Object sdk = unionSdkGetInstance.invoke(unionSdk);

                    // Unlike the other lifecycle calls, yyOnNewIntent takes the Intent as a second
                    // parameter.
                    Method onActivityNewIntent = unionSdk.getMethod("yyOnNewIntent", Activity.class, Intent.class);
                    onActivityNewIntent.invoke(unionSdk.cast(sdk), activity, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                try {
                    Class<?> unionSdk = Class.forName("com.dalrevex.sdk.UnionSDK");
                    Method unionSdkGetInstance = unionSdk.getMethod("getInstance");
                    Object sdk = unionSdkGetInstance.invoke(unionSdk);

                    // Pause, restart, resume, start and stop all follow this same one-argument
                    // yy-prefixed pattern.
                    Method onActivityPause = unionSdk.getMethod("yyOnPause", Activity.class);
                    onActivityPause.invoke(unionSdk.cast(sdk), activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRestart(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                try {
                    Class<?> unionSdk = Class.forName("com.dalrevex.sdk.UnionSDK");
                    Method unionSdkGetInstance = unionSdk.getMethod("getInstance");
                    Object sdk = unionSdkGetInstance.invoke(unionSdk);

                    Method onActivityRestart = unionSdk.getMethod("yyOnRestart", Activity.class);
                    onActivityRestart.invoke(unionSdk.cast(sdk), activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                try {
                    Class<?> unionSdk = Class.forName("com.dalrevex.sdk.UnionSDK");
                    Method unionSdkGetInstance = unionSdk.getMethod("getInstance");
                    Object sdk = unionSdkGetInstance.invoke(unionSdk);

                    Method onActivityResume = unionSdk.getMethod("yyOnResume", Activity.class);
                    onActivityResume.invoke(unionSdk.cast(sdk), activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStart(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                try {
                    Class<?> unionSdk = Class.forName("com.dalrevex.sdk.UnionSDK");
                    Method unionSdkGetInstance = unionSdk.getMethod("getInstance");
                    Object sdk = unionSdkGetInstance.invoke(unionSdk);

                    Method onActivityStart = unionSdk.getMethod("yyOnStart", Activity.class);
                    onActivityStart.invoke(unionSdk.cast(sdk), activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStop(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                try {
                    Class<?> unionSdk = Class.forName("com.dalrevex.sdk.UnionSDK");
                    Method unionSdkGetInstance = unionSdk.getMethod("getInstance");
                    Object sdk = unionSdkGetInstance.invoke(unionSdk);

                    Method onActivityStop = unionSdk.getMethod("yyOnStop", Activity.class);
                    onActivityStop.invoke(unionSdk.cast(sdk), activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void trackEvent(final Context context, final String name, final Map<String, Object> map) {
        // The enable check uses the caller's context directly, since no Activity is involved.
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                try {
                    Class<?> unionSdk = Class.forName("com.dalrevex.sdk.UnionSDK");
                    Method unionSdkGetInstance = unionSdk.getMethod("getInstance");
                    Object sdk = unionSdkGetInstance.invoke(unionSdk);

                    // Map.class must match the declared parameter type exactly; getMethod will not
                    // find a method declared with HashMap or another Map subtype.
                    Method unionTrackEvent = unionSdk.getMethod("trackEvent", Context.class, String.class, Map.class);
                    unionTrackEvent.invoke(unionSdk.cast(sdk), context, name, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
