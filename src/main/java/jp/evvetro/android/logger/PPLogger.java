package jp.evvetro.android.logger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.evvetro.android.obfuscated.datasource.DataSourceQuery;
import jp.evvetro.android.obfuscated.datasource.DataSourceSetting;
import jp.evvetro.android.obfuscated.loghistory.ErrorLogSetting;
import jp.evvetro.android.obfuscated.jobs.JobTaskScheduler;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.location.CooperationService;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.validation.DataSourceValidator;

/**
 * Public API of the logger.
 */
public final class PPLogger {

    private static PPLogger logger;
    private static final Object syncObj = new Object();

    private Context context;

    private PPLogger(Context context) {
        this.context = context;
        // Manifest problems are swallowed here, so a missing receiver or action never prevents
        // getting the logger.
        try {
            checkManifest(context);
        } catch (Exception unused) {
        }
    }

    /*
    * Verifies that PPLoggerReceiver and the actions it needs are declared in the manifest.
    */
    private static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // Without GET_RECEIVERS, packageInfo.receivers stays null and the check below would always
        // fail.
        int flags = PackageManager.GET_RECEIVERS;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(
                    "Could not get receivers for package " + packageName);
        }
        ActivityInfo[] receivers = packageInfo.receivers;
        if (receivers == null || receivers.length == 0) {
            throw new IllegalStateException("No receiver for package " + packageName);
        }
        // Receiver names are fully qualified class names, so the manifest entry must resolve to
        // exactly this name.
        Set<String> set = new HashSet<>();
        for (ActivityInfo receiver : receivers) {
            set.add(receiver.name);
        }
        if (!set.contains("jp.evvetro.android.logger.PPLoggerReceiver")) {
            throw new IllegalStateException(
                    "Receiver " + "jp.evvetro.android.logger.PPLoggerReceiver is not defined in manifest ");
        }

        String action = Intent.ACTION_PACKAGE_REPLACED;
        Intent replacedIntent = new Intent(action);
        replacedIntent.setPackage(packageName);
        // An intent filter that declares a data scheme matches only intents carrying data with
        // that scheme. The query therefore needs a "package" URI for the replaced action to
        // resolve.
        replacedIntent.setData(Uri.parse("package://test/" + packageName));
        List<android.content.pm.ResolveInfo> resolveInfoList = pm.queryBroadcastReceivers(
                replacedIntent, PackageManager.GET_INTENT_FILTERS);
        boolean isDefinedReceiverCorrect = false;
        // The receiver must be declared by name and must also resolve this action. A declared
        // receiver without the matching intent filter still fails.
        if (resolveInfoList.isEmpty()) {
            throw new IllegalStateException(
                    " Action " + action +
                    " defined in " + "jp.evvetro.android.logger.PPLoggerReceiver" + " of Manifest is not correct.");
        } else {
            for (android.content.pm.ResolveInfo resolveInfo : resolveInfoList) {
                if ("jp.evvetro.android.logger.PPLoggerReceiver".equals(resolveInfo.activityInfo.name)) {
                    isDefinedReceiverCorrect = true;
                    break;
                }
            }
        }
        if (!isDefinedReceiverCorrect) {
            throw new IllegalStateException(
                    " Action " + action +
                    " defined in " + "jp.evvetro.android.logger.PPLoggerReceiver" + " of Manifest is not correct.");
        }

        // These actions are queried without data. A filter for them that requires a data scheme
        // would not resolve here and would fail the check.
        String[] actions = {
                "android.intent.action.BOOT_COMPLETED",
                "jp.evvetro.android.logger.action.PP_LOGGER_ACTION",
                "android.intent.action.TIME_SET",
                "android.intent.action.TIMEZONE_CHANGED"
        };
        for (String s : actions) {
            action = s;
            Intent intent = new Intent(action);
            intent.setPackage(packageName);
            resolveInfoList = pm.queryBroadcastReceivers(
                    intent, PackageManager.GET_INTENT_FILTERS);
            isDefinedReceiverCorrect = false;
            if (resolveInfoList.isEmpty()) {
                throw new IllegalStateException(
                        " Action " + action +
                        " in " + "jp.evvetro.android.logger.PPLoggerReceiver" + " of Manifest is not correct.");
            } else {
                for (android.content.pm.ResolveInfo resolveInfo : resolveInfoList) {
                    if ("jp.evvetro.android.logger.PPLoggerReceiver".equals(resolveInfo.activityInfo.name)) {
                        isDefinedReceiverCorrect = true;
                        break;
                    }
                }
            }
            if (!isDefinedReceiverCorrect) {
                throw new IllegalStateException(
                        " Action " + action +
                        " in " + "jp.evvetro.android.logger.PPLoggerReceiver" + " of Manifest is not correct.");
            }
        }
    }

    /**
     * Obtain an object of PPLogger class.
     * @param context Context.
     * @return Instance of PPLogger class.
     */
    public static PPLogger getLogger(Context context) {
        // A null context is rejected before the lock is taken, so the singleton is never created
        // without one.
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }
        synchronized (syncObj) {
            if (PPLogger.logger == null) {
                // Scheduling is restored only when the singleton is first created and logging was
                // left enabled.
                PPLogger.logger = new PPLogger(context);
                PPLoggerCfgManager manager = PPLoggerCfgManager.getManager(context);
                boolean isStart = manager.getSysValue("logger_enable");
                if (isStart) {
                    AlarmScheduler.schedule(context, System.currentTimeMillis());
                }
            } else {
                // The singleton keeps whichever context was passed last, and every instance method
                // uses that context.
                PPLogger.logger.context = context;
            }
            return PPLogger.logger;
        }
    }

    /**
     * Obtain the hash table in which the key values set by the client are stored.
     * @return Returns HashMap.
     */
    public final HashMap<String, String> getUserDataHash() {
        // Accessors lock the same object as getLogger, so they cannot run while the singleton's
        // context is being replaced.
        synchronized (syncObj) {
            return PPLoggerCfgManager.getManager(context).getUserDataHash();
        }
    }

    /**
     * Obtain the value matched with the specified key from internally stored user data.
     * @param key Key of user data.
     * @return Value of user data.
     */
    public final String getUserData(String key) {
        synchronized (syncObj) {
            return PPLoggerCfgManager.getManager(context).getUserData(key);
        }
    }

    /**
     * Add or correct user data.
     * @param key Key of user data.
     * @param data Value of user data.
     */
    public final void setUserData(String key, String data) {
        synchronized (syncObj) {
            PPLoggerCfgManager.getManager(context).setUserData(key, data);
        }
    }

    /**
     * Obtain the state (activation or stop) of PPLogger.
     * @return Return "true" during activation and "false" during stop.
     */
    public final boolean getStartFlag() {
        synchronized (syncObj) {
            PPLoggerCfgManager cfgManager = PPLoggerCfgManager.getManager(context);
            return cfgManager.getSysValue("logger_enable");
        }
    }

    /**
     * Obtain whether logging is enabled for the given data source.
     * @param key Type of data source.
     * @return "true" when enabled, "false" when disabled or when the type of data source is not supported.
     */
    public final boolean getDataSource(String key) {
        synchronized (syncObj) {
            boolean dataSourceVal = false;
            DataSourceQuery queryDataSource = new DataSourceQuery();
            DataSourceValidator validator = new DataSourceValidator();
            // Unsupported keys yield false without reading the stored value.
            if (DataSourceValidator.isSupported(context, queryDataSource, key)) {
                PPLoggerCfgManager cfgManager = PPLoggerCfgManager.getManager(context);
                dataSourceVal = cfgManager.getSysValue(key);
            }
            return dataSourceVal;
        }
    }

    /**
     * Start logging.
     * When opt-in is set but the opt-in screen has not been displayed yet, the opt-in screen is shown instead.
     */
    public final void start() throws IllegalStateException {
        synchronized (syncObj) {
            boolean opt = false;
            String opt_status_contents = getUserData("optin");
            PPLoggerCfgManager cfgManager = PPLoggerCfgManager.getManager(context);
            boolean opt_status_flag = cfgManager.getOptinDisplayFlag("optin_flag");

            // Only the exact stored string "true" counts as opt-in. Null or any other value means
            // no consent.
            if(opt_status_contents != null && "true".equals(opt_status_contents)) {
                opt = true;
            }

            // With consent given but the opt-in screen not yet shown, the screen is opened and
            // logging is not enabled here.
            if(opt && !opt_status_flag) {
                Class<?> cls = null;
                try {
                    cls = context.getClassLoader().loadClass("jp.evvetro.android.logger.activity.PPLoggerOptinActivity");
                } catch (ClassNotFoundException e) {
                    ErrorLogger.record(context, ExceptionFormatter.format(e));
                } catch (Exception e) {
                    ErrorLogger.record(context, ExceptionFormatter.format(e));
                }
                Intent optin = new Intent(context, cls);
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
                // Starting an activity from a non-Activity context without it throws.
                optin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(optin);
            } else {
                try {
                    // A failure to store the flag is ignored, and rescheduling still runs.
                    cfgManager.setSysValue("logger_enable", true);
                } catch (Exception e) {
                }
                AlarmScheduler.schedule(context, System.currentTimeMillis());
            }
        }
    }

    /**
     * Stop logging.
     * The alarm is cancelled and "logging is stopped" is stored.
     */
    public final void stop() throws IllegalStateException {
        synchronized (syncObj) {
            Context context = this.context;
            Intent intent = new Intent("jp.evvetro.android.logger.action.PP_LOGGER_ACTION");
            intent.setPackage(context.getPackageName());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // AlarmManager.cancel removes only an alarm whose PendingIntent matches this one. That
            // means the same request code and an intent equal by action, package, data and type;
            // extras are ignored.
            PendingIntent alarm = PendingIntent.getBroadcast(context, -3250, intent, flags);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarm);

            // These steps share one catch. If storing the stop flag throws, jobs and cooperation
            // are not stopped either.
            try {
                // Logging - Saving Stop Status.
                PPLoggerCfgManager cfgManager = PPLoggerCfgManager.getManager(this.context);
                cfgManager.setSysValue("logger_enable", false);
                // Cancel log sending jobs. (Only for API 23 or later)
                if (23 <= Build.VERSION.SDK_INT) {
                    JobTaskScheduler.cancelBatchJobs(this.context);
                }
                // Log Cooperation stop.
                CooperationService.getInstance(this.context).stop();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Set whether the given data source type is loggable.
     * @param key Collection type.
     * @param flag Data is loggable when "true" is set.
     * @throws IllegalStateException
     */
    public final void setDataSource(String key, boolean flag) throws IllegalStateException {
        synchronized (syncObj) {
            DataSourceSetting dataSourceSetting = new DataSourceSetting();
            DataSourceValidator validator = new DataSourceValidator();
            // Unsupported keys are ignored: nothing is stored and nothing is rescheduled.
            if (DataSourceValidator.isSupported(context, dataSourceSetting, key)) {
                try {
                    PPLoggerCfgManager cfgManager = PPLoggerCfgManager.getManager(context);
                    // A failed store is ignored, and rescheduling still follows.
                    cfgManager.setSysValue(key, flag);
                } catch (Exception e) {
                }
                AlarmScheduler.schedule(context, System.currentTimeMillis());
            }
        }
    }

    /**
     * Set the log transmission interval.
     * @param key Severity level; "_interval" is appended when missing.
     * @param interval_millis Interval is set in milliseconds unit.
     */
    public final void setCfgInterval (String key, long interval_millis) {
        // A null key leaves every setting unchanged.
        if (key == null) {
            return;
        }
        synchronized (syncObj) {
            // Keys are normalized so "x" and "x_interval" address the same setting; "x" becomes
            // "x_interval".
            if (!key.endsWith("_interval")) {
                key += "_interval";
            }
            PPLoggerCfgManager cfgManager = PPLoggerCfgManager.getManager(context);
            cfgManager.setCfgInterval(key, interval_millis);
            AlarmScheduler.schedule(context, System.currentTimeMillis());
        }
    }

    /**
     * Obtain the log transmission interval.
     * @param key Severity level; "_interval" is appended when missing.
     * @return Returns log transmission interval specified for the severity level, or 0 when key is null.
     */
    public final int getCfgInterval(String key) {
        // A null key returns 0 rather than a stored value.
        if (key == null) {
            return 0;
        }
        synchronized (syncObj) {
            if (!key.endsWith("_interval")) {
                key += "_interval";
            }
            PPLoggerCfgManager cfgManager = PPLoggerCfgManager.getManager(context);
            return cfgManager.getCfgInterval(key);
        }
    }

    /**
     * Set whether the designated area is updated.
     * @param bool
     * true: Update designated area.
     * false: Do not update designated area.
     */
    public final void setAreaUpdate(boolean bool) {
        synchronized (syncObj) {
            PPLoggerCfgManager cfgManager = PPLoggerCfgManager.getManager(context);
            cfgManager.setCfgAreaUpdate(bool);
        }
    }

    /**
     * Set the key of application.
     * @param key Application key.
     */
    @Deprecated
    public final void setAppAuthKey(String key) {
        synchronized (syncObj) {
            PPLoggerCfgManager cfgManager = PPLoggerCfgManager.getManager(context);
            cfgManager.setAppAuthKey(key);
        }
    }

    /**
     * Obtain the key of application.
     * @return Returns key of application.
     */
    public final String getAppAuthKey() {
        synchronized (syncObj) {
            PPLoggerCfgManager cfgManager = PPLoggerCfgManager.getManager(context);
            return cfgManager.getAppAuthKey();
        }
    }

    /**
     * Set this flag to add detailed location parameters to the area log.
     * @param flag Location information.
     */
    public final void setFlagForAddDetailLocParamToAreaLog(boolean flag) {
        synchronized (syncObj) {
            PPLoggerCfgManager cfgManager = PPLoggerCfgManager.getManager(context);
            cfgManager.setCfgPointMode(flag);
        }
    }

    /**
     * Display the configuration screen of PPLogger.
     */
    public final void showSetting() {
        synchronized (syncObj) {
            Class<?> cls = null;
            try {
                cls = context.getClassLoader().loadClass("jp.evvetro.android.activity.logger.PPLoggerSettingActivity");
            } catch (ClassNotFoundException e) {
                ErrorLogger.record(context, ExceptionFormatter.format(e));
            } catch (Exception e) {
                ErrorLogger.record(context, ExceptionFormatter.format(e));
            }
            Intent setting = new Intent(context, cls);
            // The new-task flag is needed for the same reason as in start().
            setting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(setting);
        }
    }

    /**
     * Set consent information for location information collection.
     * @param status Status.
     * true: Consent is given.
     * false: Consent is not given.
     */
    public final void setOptin(boolean status) {
        // The value is stored as the string "true" or "false", which start() compares against.
        setUserData("optin", String.valueOf(status));
    }

    /**
     * Set whether error logging is stopped.
     *
     * @param  isStop boolean
     */
    public final void setStopFlagOfErrorLog(boolean isStop) {
        synchronized (syncObj) {
            try {
                ErrorLogSetting errorLogSetting = new ErrorLogSetting(context);
                // Failures are swallowed, so the flag may stay unchanged without any signal.
                errorLogSetting.setStopFlag(isStop);
            } catch (Exception ignored) {
            }
        }
    }
}
