/*
 * Bridges the Flutter channel "pg_stats" to several Android SDKs: a one-time "initReportSdk" call
 * starts the big-data tracker, GrowingIO, Bugly, the WeChat API and the Unity player, and later
 * calls pass tracking events and crash data on to them. All state lives in the companion object,
 * so every handler instance shares the context, the activity and the initialized flag.
 * registerWith or the setters must supply the context and activity before initReportSdk runs,
 * because the init methods read them. growingStat refuses to track until initialization has
 * finished.
 */
package com.minerio.idcamerason.pg_stats

import android.app.Activity
import android.content.Context
import android.os.Build
import app.face.util.log.Logger
import com.growingio.android.sdk.collection.AbstractGrowingIO
import com.growingio.android.sdk.collection.Configuration
import com.growingio.android.sdk.collection.GrowingIO
import com.renbenix.pg_unity_view.unity.UnityManager
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import org.json.JSONObject
import us.dormelia.applicationmanager.ApplicationHolder
import us.renbenix.bigdata.BigDataTracker
import us.renbenix.bigdata.config.BDConfig

class PgStatsPlugin : MethodCallHandler {


    private fun initWxPay() {
        Logger.log("初始化WXPay")
        val wxapi = WXAPIFactory.createWXAPI(PgStatsPlugin.appContext, "YOUR_WECHAT_APP_ID")
        wxapi.registerApp("YOUR_WECHAT_APP_ID")
    }

    private fun initUnityView() {
        // Needs an activity from setActivity or registerWith; with none, the !! throws and
        // initReportSdk fails before it sets its flag.
        UnityManager.initPlayer(PgStatsPlugin.currentActivity!!, UnityReadyCallback())
    }


    private fun initBugly() {
        Logger.log("初始化Bugly")
        val strategy = CrashReport.UserStrategy(PgStatsPlugin.appContext?.applicationContext)
        strategy.setAppChannel("")//设置渠道
        strategy.setAppVersion("")      //App的版本
        // Crash reporting starts with debug mode off and with the strategy's empty channel and
        // version strings.
        CrashReport.initCrashReport(PgStatsPlugin.appContext?.applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)
    }

    private fun initGrowingIO() {

        Logger.log("初始化GIO")


        GrowingIO.startWithConfiguration(ApplicationHolder.getInstance()?.application,
                Configuration()
                        .trackAllFragments()
                        .setFlushInterval(10_000)
                        .setDebugMode(false)
                        .setChannel(""))
    }

    private fun initBigData() {
        Logger.log("初始化BigData")
        BigDataTracker.init(BDConfig.Builder(ApplicationHolder.getInstance()?.application).setDebug(false).setChannel("").build())
        BigDataTracker.start()
    }

    /**
     * Flattens attributes into one "key=value" string joined by commas and sends it with the event
     * to the big-data tracker; for example {a=1, b=2} becomes "a=1,b=2", with pair order following
     * the map's iteration, and a null or empty map gives an empty string.
     */
    private fun reportStat(event: String?, attributes: HashMap<String, String>?) {
        var sb = StringBuilder()
        attributes?.entries?.forEach {
            sb.append(it.key).append("=").append(it.value).append(",")
        }
        var bigDataAttributes = sb.toString()
        // strip the trailing separator
        if (bigDataAttributes.isNotEmpty()) {
            bigDataAttributes = bigDataAttributes.substring(0, bigDataAttributes.length - 1)
        }
        BigDataTracker.onEvent(event, bigDataAttributes)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
            "initReportSdk" -> {

                // Runs the init steps only while the flag is false; the flag is set only after
                // they all return, so if one throws, the next call repeats the whole sequence.
                if (!PgStatsPlugin.reportInitialized) {
                    initBigData()
                    initGrowingIO()
                    initBugly()
                    initWxPay()
                    initUnityView()
                }
                PgStatsPlugin.reportInitialized = true
                result.success(true)

            }
            "bigDataStat" -> {

                result.success(true)

            }
            "growingStat" -> {

                // Tracking before initReportSdk answers false instead of calling SDKs that have
                // not started.
                if (!PgStatsPlugin.reportInitialized) {
                    result.success(false)
                    return
                }

                val event = call.argument<String>("event")
                val attributes = call.argument<HashMap<String, String>>("attributes")
                // A null attribute map is sent to GrowingIO as an empty JSON object; reportStat
                // then sends the same event to the big-data tracker.
                AbstractGrowingIO.getInstance().track(event, JSONObject(attributes ?: HashMap<String, String>()))
                reportStat(event,attributes)
                result.success(true)
            }
            "reportCrash" -> {
                // Stores the stack trace as Bugly user data, with the error text as its key.
                CrashReport.putUserData(PgStatsPlugin.appContext, call.argument("error"), call.argument("stackTrace"))
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    companion object PgStatsPluginCompanion {
        fun setActivity(activity: Activity?) {
            currentActivity = activity
        }

        fun setContext(context: Context?) {
            appContext = context
        }

        private var currentActivity: Activity? = null
        private var appContext: Context? = null
        private var reportInitialized: Boolean = false



        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "pg_stats")
            channel.setMethodCallHandler(PgStatsPlugin())
            setContext(registrar.context())
            setActivity(registrar.activity())
        }
    }

}
