/*
 * Turns the test run's task results, held in DataBox, into a scrolling report. onCreate reads the
 * logs plus the "duration" and "devId" extras set by gotoResultReport. transform flattens the
 * results into one mixed list of section titles, header rows and data beans, and initRy binds each
 * bean class to its delegate in a MultiTypeAdapter. getErrorCodeDes and dateDiff turn raw error
 * strings and milliseconds into readable text. The toolbar action serializes the same logs to JSON
 * on a worker thread and shares them as text.
 */
package com.tuya.smart.ipc.camera.autotesting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.tuya.smart.ipc.camera.autotest.R
import com.tuya.smart.ipc.camera.autotesting.base.BaseActivity
import com.tuya.smart.ipc.camera.autotesting.bean.CaseResultBean
import com.tuya.smart.ipc.camera.autotesting.bean.ResultDesBean
import com.tuya.smart.ipc.camera.autotesting.bean.ResultReportTitleBean
import com.tuya.smart.ipc.camera.autotesting.bean.StabilityBean
import com.tuya.smart.ipc.camera.autotesting.bean.TaskResult
import com.tuya.smart.ipc.camera.autotesting.bean.TestInfoBean
import com.tuya.smart.ipc.camera.autotesting.delegate.CaseResultDelegate
import com.tuya.smart.ipc.camera.autotesting.delegate.ResultDesDelegate
import com.tuya.smart.ipc.camera.autotesting.delegate.StabilityDelegate
import com.tuya.smart.ipc.camera.autotesting.delegate.TestInfoDelegate
import com.tuya.smart.ipc.camera.autotesting.delegate.TitleDelegate
import com.tuya.smart.ipc.camera.autotesting.excute.impl.DataBox
import com.tuya.smart.ipc.camera.autotesting.muitltype.MultiTypeAdapter
import com.tuya.smart.ipc.camera.autotesting.utils.ShareUtils
import com.tuya.smart.ipc.camera.autotesting.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_auto_camera_result_report.*
import java.io.IOException
import java.util.concurrent.Executors

class AutoCameraResultReportActivity : BaseActivity() {


    /**
     * Elapsed test time in milliseconds, since dateDiff divides by 1000 per second. It is 0 when
     * the extra is missing.
     */
    private var duration: Long = 0
    private val adapter = MultiTypeAdapter()
    /**
     * Rows in display order. transform fills this list once, and initRy then hands it to the
     * adapter.
     */
    private val items = arrayListOf<Any>()

    private var devId = ""

    /**
     * This is lazy so getString runs on first use, after the activity has a Context, not during
     * construction. Keys are compared with the text that follows "sessionId:" or "errCode:".
     */
    private val desMap: HashMap<String, String> by lazy {
        hashMapOf(
            "-10003" to getString(R.string.camera_auto_error_timeout),
            "-10006" to getString(R.string.camera_auto_error_offline),
            "-10000" to getString(R.string.camera_auto_error_need_init),
            "-10001" to getString(R.string.camera_auto_error_need_connect),
            "-20007" to getString(R.string.camera_auto_error_busy),
            "-40001" to getString(R.string.camera_auto_error_no_playback_data),
            "-30011" to getString(R.string.camera_auto_error_no_record)
        )
    }

    override fun getPageName(): String = getString(R.string.camera_auto_report)

    override fun initToolbar() {
        super.initToolbar()
        setToolBarTitle(getPageName())
        setDisplayHomeAsUpEnabled(R.drawable.autotest_icon_back, null)
        // The share runs on a single-thread executor so JSON building stays off the main thread.
        // The click handler returns false.
        setMenu(R.menu.manba_toolbar_menu) {
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                try {
                    val json = JSON.toJSONString(DataBox.getInstance().logs)
                    ShareUtils.shareText(
                        this,
                        getString(R.string.camera_auto_test_log),
                        getString(R.string.camera_auto_test_log),
                        json
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // Shutdown stops new submissions, but the task already queued still runs to
            // completion.
            executor.shutdown()
            false
        }
        // This renames the manba_action_choice item so the menu entry reads as the log-share
        // action.
        mToolBar.menu.findItem(R.id.manba_action_choice)
            .setTitle(getString(R.string.camera_auto_test_log))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_camera_result_report)
        initToolbar()
        val results = DataBox.getInstance().logs
        duration = intent.getLongExtra("duration", 0)
        val stringExtra = intent.getStringExtra("devId")
        devId = stringExtra ?: ""
        // With no logs, only a toast appears and the list is never built. This also keeps the
        // success-rate division from ever seeing zero results.
        if (results.isEmpty()) {
            ToastUtil.showToast(this, "empty")
        } else {
            transform(results)
            initRy()
        }
    }


    /**
     * Example: "sessionId:-10006,errCode:-30011" first maps -10006 to offline, then -30011 to no
     * record, and the later match wins. A string without a comma, or a code with extra spaces such
     * as "sessionId: -10006", falls back to the generic message.
     */
    private fun getErrorCodeDes(errCode: String): String {
        var des = getString(R.string.camera_auto_error_other)
        if (errCode.contains(",")) {
            val split = errCode.split(",")
            if (split.isNotEmpty() && split[0].contains("sessionId:")) {
                val sessionId = split[0].replace("sessionId:", "")
                val sessionDes = desMap[sessionId]
                if (!TextUtils.isEmpty(sessionDes)) {
                    des = sessionDes!!
                }
            }
            // This is checked after the session part, so a known errCode overrides a known
            // sessionId.
            if (split.size > 1 && split[1].contains("errCode:")) {
                val code = split[1].replace("errCode:", "")
                val errDes = desMap[code]
                if (!TextUtils.isEmpty(errDes)) {
                    des = errDes!!
                }
            }
        }
        return des
    }

    /**
     * 数据转换
     */
    private fun transform(results: List<TaskResult>) {
        var successNum = 0
        var caseResultList = arrayListOf<CaseResultBean>()
        var desList = arrayListOf<ResultDesBean>()
        val indexSet = HashSet<Any>()
        val stabilityMap = hashMapOf<String, StabilityBean>()
        for (result in results) {
            // The first result of each caseIndex creates that case's row. Later failures only set
            // pass to false on the last row, which relies on results of one case being adjacent in
            // the list.
            if (!indexSet.contains(result.caseIndex)) {
                indexSet.add(result.caseIndex)
                caseResultList.add(CaseResultBean(result.caseName, result.isSuccess))
            } else if (!result.isSuccess) {
                caseResultList.last().pass = false
            }
            // Every failed result adds its own detail row, titled caseName-taskName, even when its
            // case already failed earlier.
            if (!result.isSuccess) {
                val title = result.caseName + "-" + result.task.name
                val errorCode = result.errorCode
                val errDes = getErrorCodeDes(errorCode)
                desList.add(
                    ResultDesBean(
                        title,
                        errorCode,
                        errDes
                    )
                )
            }
            if (result.isSuccess) {
                successNum++
            }
            // The key combines case and task link, so case 2, link 0 gives "2-0".
            val key = result.caseIndex.toString() + "-" + result.taskLinkIndex
            // Only failures of repeated tasks (repeatCount not 0) count toward stability. Example:
            // three failures under "2-0" with repeatCount 10 give one bean with errNum 3 and
            // repeatCount 10.
            if (result.repeatCount != 0 && !result.isSuccess) {
                if (stabilityMap[key] != null) {
                    stabilityMap[key]!!.errNum += 1
                } else
                    stabilityMap[key] = StabilityBean(
                        result.caseName + "-" + result.taskLinkName,
                        1,
                        result.repeatCount
                    )
            }
        }
        // Section order is case results, then failure details, then stability, then test info.
        // Each middle section begins with a title bean and a header bean marked isTitle.
        items.add(ResultReportTitleBean(getString(R.string.camera_auto_case_auto_result)))
        items.add(CaseResultBean(isTitle = true))
        items.addAll(caseResultList)
        // The failure section appears only when at least one result failed.
        if (successNum != results.size) {
            items.add(ResultReportTitleBean(getString(R.string.camera_auto_test_result_desc)))
            items.add(ResultDesBean(isTitle = true))
            items.addAll(desList)
        }
        if (stabilityMap.isNotEmpty()) {
            items.add(ResultReportTitleBean(getString(R.string.camera_auto_stability_case_result)))
            items.add(StabilityBean(isTitle = true))
            // Rows come from a HashMap, so their order does not follow the order of the results.
            items.addAll(stabilityMap.values)
        }
        items.add(ResultReportTitleBean(getString(R.string.camera_auto_test_info)))
        val timeDes = dateDiff(duration)

        items.add(
            TestInfoBean(
                getString(R.string.camera_auto_test_total_time),
                timeDes
            )
        )
        items.add(
            TestInfoBean(
                getString(R.string.camera_auto_test_device_id),
                devId
            )
        )
        // Example: 7 successes out of 8 gives "87.50%". String.format uses the default locale, so
        // the decimal separator may be a comma.
        items.add(
            TestInfoBean(
                getString(R.string.camera_auto_test_success_rate),
                String.format("%.2f", (successNum.toDouble() / results.size) * 100) + "%"
            )
        )
    }


    /**
     * Delegates are registered before items are set, so every bean class placed in items has a
     * binder when the list draws.
     */
    private fun initRy() {
        adapter.register(ResultReportTitleBean::class.java, TitleDelegate())
        adapter.register(CaseResultBean::class.java, CaseResultDelegate())
        adapter.register(ResultDesBean::class.java, ResultDesDelegate())
        adapter.register(TestInfoBean::class.java, TestInfoDelegate())
        adapter.register(StabilityBean::class.java, StabilityDelegate())
        auto_camera_result_report_ry.layoutManager = LinearLayoutManager(this)
        auto_camera_result_report_ry.adapter = adapter
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    /**
     * 日期格式
     */
    private fun dateDiff(diff: Long): String {

        // This is milliseconds per day, 86,400,000, computed as a Long.
        val mss = 1000 * 60 * 60 * 24.toLong()

        var days = diff / mss
        // Example: 3,725,000 ms gives 0 days, hours 1, minutes 2 and seconds 5, so the first
        // branch shows 1 hour, 2 minutes, 5 seconds with the resource unit labels.
        var hours = diff % mss / (1000 * 60 * 60)
        var totalHours = 24 * days + hours
        var minutes = diff % mss % (1000 * 60 * 60) / (1000 * 60)
        // This is only used when totalHours is 0, which means days is 0, so it then equals
        // minutes.
        var totalMinutes = 60 * 24 * days + minutes
        var seconds = diff % mss % (1000 * 60 * 60) % (1000 * 60) / 1000
        // A zero seconds part is shown as 1. So 0 ms reads as 1 second and 120,000 ms reads as 2
        // minutes 1 second.
        if (seconds == 0L) {
            seconds = 1
        }
        return when {
            totalHours > 0 -> "" + totalHours + getString(R.string.camera_auto_hour) +
                    minutes + getString(R.string.camera_auto_min) +
                    seconds + getString(R.string.camera_auto_sec)
            totalMinutes > 0 -> "" + totalMinutes + getString(R.string.camera_auto_min) +
                    seconds + getString(R.string.camera_auto_sec)
            else -> seconds.toString() + getString(R.string.camera_auto_sec)
        }

    }

    companion object {
        /**
         * The report reads its results from DataBox when it opens, so the logs must already be
         * stored there before this is called.
         */
        fun gotoResultReport(context: Context, duration: Long, devId: String) {
            val intent = Intent(context, AutoCameraResultReportActivity::class.java)
            intent.putExtra("duration", duration)
            intent.putExtra("devId", devId)
            context.startActivity(intent)
        }
    }

}
