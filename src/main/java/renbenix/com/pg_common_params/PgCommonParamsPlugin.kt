/*
 * Exposes device, network, app and store details to Dart over the "pg_common_params" method
 * channel, and opens store pages and URLs on request. registerWith must run first: it fills the
 * companion's context, package manager, package info and application info. Every handler instance
 * reads those shared fields. onMethodCall dispatches on the method name to private helpers, each
 * building a plain value (string, boolean or map) that goes back through result.success. Several
 * helpers answer null, "" or "none" when the stored context or package data is absent.
 */
package renbenix.com.pg_common_params

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.Uri
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import java.util.HashMap
import org.json.JSONObject

/**
 * Handler instances hold no state of their own. Everything lives in the companion, so the fresh
 * instance created in registerWith sees the values stored there.
 */
class PgCommonParamsPlugin : MethodCallHandler {
    companion object {
        /**
         * Shared by all instances and null until setContext runs. Several helpers check it before
         * reaching system services.
         */
        private var context : Context? = null
        private var packageManager: PackageManager? = null
        /**
         * Loaded with GET_META_DATA so that getChannel can read the CHANNEL entry from its
         * metaData bundle.
         */
        private var applicationInfo: ApplicationInfo? = null
        /**
         * Only tested for null in getAppVersion, which then queries the package manager again for
         * the version name.
         */
        private var packageInfo: PackageInfo? = null
        fun getContext() : Context? {
            return context
        }

        fun setContext(context: Context?) {
            this.context = context
        }

        fun getPackageManager() : PackageManager? {
            return this.packageManager
        }

        fun setActivity(activity: Activity?) {
        }

        fun setApplicationInfo(applicationInfo:ApplicationInfo?){
            this.applicationInfo = applicationInfo
        }

        fun setPackageInfo(packageInfo: PackageInfo?) {
            this.packageInfo = packageInfo
        }

        fun setPackageManager(packageManager: PackageManager?) {
            this.packageManager = packageManager
        }
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            // The context is stored first because the package manager and both package lookups
            // below are derived from it. With a null context, all three stay null.
            setContext(registrar.context())
            setActivity(registrar.activity())
            var context = getContext()
            if (context != null) {
                setPackageManager(context.packageManager)
                setPackageInfo(getPackageManager()?.getPackageInfo(context.packageName, 0))
                setApplicationInfo(getPackageManager()?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA))
            }
            // The channel name must match the one used on the Dart side, or calls never reach this
            // handler.
            val channel = MethodChannel(registrar.messenger(), "pg_common_params")
            channel.setMethodCallHandler(PgCommonParamsPlugin())
        }
    }
    override fun onMethodCall(call: MethodCall, result: Result) {
        // Logs every incoming method name before dispatch, including names that end in
        // notImplemented.
        CommonParamsReporter.INSTANCE.logEventWithValue("PGSDK pg_common_params onMethodCall ", call.method)
        when (call.method) {
            "getPlatformVersion" -> result.success(android.os.Build.VERSION.RELEASE)
        //获取设备ID
            "getDeviceID" -> result.success(getDeviceId())
        //获取网络类型
            "getNetworkType" -> result.success(getNetworkType())
        //获取总内存
            "getMemory" -> result.success(getMemoryInfo())
        //通过目标uri跳转到应用商店
            "gotoAppstoreByUrl" -> {
                try {
                    val appPackageName = context!!.packageName // getPackageName()是你当前的包名
                    val uri = Uri.parse("market://details?id=$appPackageName")
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    // The stored context need not be an Activity, and Android requires this flag
                    // to start an activity from a non-Activity context.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // If no app handles market URIs, startActivity throws; the catch below prints
                    // the error and answers it.
                    context!!.startActivity(goToMarket)
                    result.success(true)
                } catch (e: java.lang.Exception) { // 也可以使用 ActivityNotFoundException
                    e.printStackTrace()
                    result.error("gotoAppstoreByUrl", e.message, null)
                }
            }
            "isWeakConnectivity"->{
                // Maps the network label to weakness: 2G, 3G and disconnect count as weak. Wifi,
                // 4G, generic mobile and none (which includes roaming) do not.
                val isWeak:Boolean ? =when(getNetworkType()){
                    "wifi" -> {false}
                    "2G" -> {true}
                    "3G" -> {true}
                    "mobile" -> {false}
                    "4G" -> {false}
                    "disconnect"-> {true}
                    "none"->{false}
                    else -> return
                }
                result.success(isWeak)
            }
        //去应用市场给五星好评
            "giveMeFiveStars" -> {
                // Builds the same store intent as gotoAppstoreByUrl, but reports failures under
                // its own error code.
                try {
                    val uri = Uri.parse("market://details?id=" + context!!.packageName)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context!!.startActivity(intent)
                    result.success(true)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    result.error("giveMeFiveStars", e.message, null)
                }
            }
        //获取本地语言
            "getLocalLanguage" -> result.success(getLocalLanguage())
        //获取平台
            "getPlatform" -> result.success("Android")
        //获取应用渠道
            "getChannel" -> result.success(getChannel())
        //获取应用名称
            "getAppName" -> result.success("timeduck")
        //获取应用版本
            "getAppVersion" -> result.success(getAppVersion())
        //获取设备品牌
            "getDeviceBrand" -> result.success(android.os.Build.BRAND)
        //获取设备型号
            "getDeviceType" -> result.success(android.os.Build.MODEL)
        //获取设备屏幕尺寸
            "getScreenSize" -> result.success(getScreenSize())
        //获取语言+国家
            "getLocale" -> result.success(getLocale())
        //获取trackId
            "getTrackId" -> result.success(getTrackId(if (context != null) context?.packageName else null))
        //跳转网页
            "openUrl" -> {
                // The url argument is parsed as given, so any scheme that some installed app
                // handles can be opened.
                val url = call.argument<String>("url")
                // Without a context, the call answers false and opens nothing.
                if (context == null) {
                    result.success(false)
                    return
                }
                // The string is the value of ACTION_VIEW. NEW_TASK is added for the same reason as
                // in the store calls.
                val intent = Intent("android.intent.action.VIEW")
                intent.data = Uri.parse(url)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context!!.startActivity(intent)
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }
    /**
     * 获取trackId
     */
    private fun getTrackId(packageName: String?):String {
        // Returns "" unless the CHANNEL meta-data is present, a package name was given and the
        // channel equals the one literal checked below. Only then does it read attribution data
        // for this package from a fixed content provider and return it as a JSON string.
        val channel = getChannel();
        if(channel!=null){
            if(packageName==null){
                return ""
            }else{
                if("huawei" != channel){
                    return ""
                }
                // These are column positions in the provider's cursor; index 3 is never read.
                val referrerIndex = 0
                val enterTimeIndex = 1
                val downloadTimeIndex = 2
                val trackIdIndex = 4
                val contentUri = "content://com.huawei.appmarket.commondata/item/5"

                val logTag = "TrackId"
                var cursor:Cursor? = null;
                var jsonObj:JSONObject = JSONObject();
                var result = ""
                try {
                    val contentResolver = context?.getContentResolver()
                    // The package name goes in as the only selection argument with a null
                    // selection string, so the provider itself decides how to match it.
                    cursor = contentResolver?.query(Uri.parse(contentUri), null, null,
                            arrayOf(packageName), null)
                    if(cursor==null){
                        return ""
                    }
                    cursor!!.moveToFirst()
                    Log.i(logTag, "packageName=$packageName");
                    // The branch follows the column count. Five or more columns fill all four
                    // fields with isSupport true. Two or fewer give isSupport false with empty
                    // strings. Three or four take the last branch; for example, a 4-column cursor
                    // yields isSupport true with referrer and both times read from columns 0 to 2.
                    if (cursor!!.getColumnCount() > trackIdIndex) {
                        jsonObj.put("isSupport", true);
                        jsonObj.put("referrer", cursor!!.getString(referrerIndex));
                        jsonObj.put("enterAppGalleryTime", cursor!!.getString(enterTimeIndex));
                        jsonObj.put("downloadTime", cursor!!.getString(downloadTimeIndex));
                        jsonObj.put("trackId", cursor!!.getString(trackIdIndex));
                    } else if (cursor!!.getColumnCount() <= downloadTimeIndex) {
                        // 低于downloadTime是很有问题的版本
                        jsonObj.put("isSupport", false);
                        jsonObj.put("referrer", "");
                        jsonObj.put("enterAppGalleryTime", "");
                        jsonObj.put("downloadTime", "");
                        jsonObj.put("trackId", "");
                    } else {
                        // 版本大于downloadTime
                        jsonObj.put("isSupport", true);
                        jsonObj.put("referrer", cursor!!.getString(referrerIndex));
                        jsonObj.put("enterAppGalleryTime", cursor!!.getString(enterTimeIndex));
                        jsonObj.put("downloadTime", cursor!!.getString(downloadTimeIndex));
                        jsonObj.put("trackId", cursor!!.getString(referrerIndex));
                    }
                    // Any exception from the query or the reads leaves result as "", and that is
                    // what the caller receives.
                    result = jsonObj.toString();
                } catch (e:Exception) {
                    e.printStackTrace();
                } finally {
                    // finally runs on every exit path, including the early return above, so the
                    // cursor is closed even when a read throws.
                    if (cursor != null) {
                        cursor!!.close();
                    }
                }
                return result;
            }
        }
        return ""
    }

    /**
     * 获取应用版本
     * @return packageInfo.versionName
     */
    private fun getAppVersion(): String? {
        // The stored packageInfo only gates the call; the version name comes from a fresh
        // getPackageInfo lookup.
        if (packageInfo == null || context == null) {
            return null;
        }
        var _context = context;
        var versionName = "";
        try {
            var pm = _context!!.getPackageManager();
            var packageInfo = pm!!.getPackageInfo(_context!!.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // A null versionName is turned into an exception so that the catch below maps it to a
            // null result.
            if (versionName == null) {
                throw NullPointerException();
            }
            return versionName;
        } catch (e:Exception) {
            e.printStackTrace();
            return null
        }

    }

    private fun getChannel(): String? {
        if(context==null||applicationInfo==null){
            return null
        }
        try {
            // Reads the CHANNEL string from the manifest meta-data loaded at registration. The
            // result is null when there is no meta-data bundle or no such key.
            return applicationInfo!!.metaData?.getString("CHANNEL");
        } catch (e:PackageManager.NameNotFoundException) {
            e.printStackTrace();
        }
        return null
    }


    /**
     * 获取device id
     */
    private fun getDeviceId(): String {
        var result: String = ""
        try {
            //通过反射的方式获取
            val localUtilsClass = Class.forName("us.renbenix.bigdata.utils.BDLocalUtils")
            val getEidMethod = localUtilsClass.getMethod("getEid", Context::class.java)
            result = getEidMethod.invoke(null, context) as String
        } catch (e: Exception) {
            e.printStackTrace()
        }


        return result
    }

    /**
     * 获取本地语言（固定返回 zh_cn）
     *
     */
    private fun getLocalLanguage(): String {
        // The default locale is read but discarded; the result is always the fixed string.
        java.util.Locale.getDefault()
        return "zh_cn"
    }

    /**
     * 获取语言+国家（固定返回 zh_cn）
     *
     */
    private fun getLocale(): String {
        java.util.Locale.getDefault()
        return "zh_cn"
    }

    /**
     * 获取设备屏幕尺寸
     *
     */
    private fun getScreenSize(): String {
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        // Values are raw pixels, so metrics 1080 wide and 2340 high give "1080x2340".
        windowManager.defaultDisplay.getMetrics(metrics)

        val widthPixels = metrics.widthPixels  //屏幕宽
        val heightPixels = metrics.heightPixels  //屏幕高
        return "$widthPixels" + "x" + "$heightPixels"
    }

    private fun getMemoryInfo(): Map<String, Long> {
        var am = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        // Byte counts are cut to whole megabytes by two integer divisions. For example,
        // 3,000,000,000 bytes / 1024 = 2,929,687, then / 1024 = 2,861.
        val totalMem: Long = mi.totalMem / 1024 / 1024
        val availMem: Long = mi.availMem / 1024 / 1024
        CommonParamsReporter.INSTANCE.logPage("memory 总内存: " + totalMem + " MB 可用内存：" + availMem + " MB")
        // The Dart side receives a map keyed by memoryTotal and memoryAvail.
        var res = HashMap<String, Long>()
        res["memoryTotal"] = totalMem
        res["memoryAvail"] = availMem
        return res
    }

    /**
     * 获取网络类型
     *
     * 当前模式
     * 1. wifi
     * 2. 2g, 3g, 4g, mobile
     * 3. disconnected 没网
     * 4. none 类型错误
     */
    private fun getNetworkType(): String {
        // A local copy of the companion field lets the null check smart-cast it for the calls
        // below.
        var context = context;
        if (context != null) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network and a known but unconnected network both give "disconnect".
            var networkInfo = connectivityManager.activeNetworkInfo ?: return "disconnect"

            if (!networkInfo.isConnected) {
                return "disconnect";
            }

            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }

            if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                var networkType = telephonyManager.networkType;
                var isRoaming = telephonyManager.isNetworkRoaming;
                // Roaming is checked before the radio type, so a roaming LTE connection reports
                // "none" rather than "4G".
                if (isRoaming) {
                    return "none";
                }
                when (networkType) {
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN
                    -> return "2G"

                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPAP
                    -> return "3G"
                    // Only LTE maps to 4G; any other radio type not listed above falls to the
                    // generic "mobile".
                    TelephonyManager.NETWORK_TYPE_LTE
                    -> return "4G"
                    else -> return "mobile"
                }
            }
        }
        // Reached with no context, or when a connected network is neither wifi nor mobile.
        return "none"
    }
}
