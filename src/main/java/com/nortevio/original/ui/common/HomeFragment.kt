/*
 * Renders a home screen with the signed-in user's name, role and a live clock, plus two short task
 * lists, today and upcoming, loaded from the API. onCreate injects apiService, then onViewCreated
 * wires the views, builds both adapters and starts loadTasks, whose coroutine writes into those
 * adapters. Every load runs under one Job that onDestroy cancels. Reloads come from
 * swipe-to-refresh and from sticky TaskWrapper events on the event bus. A time-tick receiver,
 * active only between onResume and onPause, keeps the date text current, and camera and location
 * permissions go through EasyPermissions under request code 11111.
 */
package com.nortevio.original.ui.common

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.nortevio.original.R
import com.nortevio.original.common.BaseFragment
import com.nortevio.original.model.Task
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.tasks.TaskWrapper
import com.nortevio.original.ui.task.adapter.TaskAdapter
import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.DateUtil
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.EventBusHelper
import com.nortevio.original.utils.PreferencesStore
import com.nortevio.original.utils.getLocalizedString
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class HomeFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {

    /**
     * Filled by the inject call in onCreate, which runs before onViewCreated, so it is set by the
     * time loadTasks uses it.
     */
    @Inject lateinit var apiService: ApiService

    private lateinit var todayAdapter: TaskAdapter
    private lateinit var upcomingAdapter: TaskAdapter
    /**
     * Assigned in setupViews during onViewCreated; onResume registers it, so a resume before view
     * creation would hit an uninitialized lateinit.
     */
    private lateinit var dateTimeChangedReceiver: BroadcastReceiver

    /**
     * Only these two are checked by hasPermissions, while both request calls also ask for storage
     * read and write.
     */
    private val requiredPermissions =
            arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION
            )
    /**
     * Parent of every coroutine loadTasks launches, so cancelling it in onDestroy stops any
     * request still awaiting a response.
     */
    private val job = Job()

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        requestRequiredPermissions()

        lyContainerHK.setOnClickListener(HousekeepingClickListener)

        // loadTasks comes after both list setups because its results are written into the adapters
        // those calls create.
        setupTodayList()
        setupUpcomingList()
        loadTasks()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // context!! relies on onCreate running after the fragment is attached.
        ApiClientProvider.buildClient(context!!).inject(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onStart() {
        super.onStart()

        // The subscriber is sticky, so a TaskWrapper posted while the fragment was stopped is
        // delivered as soon as it registers here.
        EventBusHelper.register(this)
    }

    override fun onStop() {
        super.onStop()

        EventBusHelper.unregister(this)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied, and
        // rerun the @AfterPermissionGranted(11111) method once all requested permissions are
        // granted.
        EasyPermissions.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults,
                this
        )
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode,resultCode,data)
        // Do something after user returned from app settings screen, like showing a Toast.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Toast.makeText(context, R.string.title_settings_dialog, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // The settings dialog is offered only when the user has chosen never to be asked again;
        // other denials do nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onRefresh() {
        // Reapplies every section label through getLocalizedString, so the texts follow whatever
        // language that helper resolves.
        txtTodayTask.text = getLocalizedString(R.string.today_task)
        txtTodaySeeAll.text = getLocalizedString(R.string.see_all)
        txtUpcomingTask.text = getLocalizedString(R.string.upcoming_tasks)
        txtUpcomingSeeAll.text = getLocalizedString(R.string.see_all)
        txtHousekeepingRoutines.text = getLocalizedString(R.string.housekeeping_routines)
        txtMyDailyMakeUpRoom.text = getLocalizedString(R.string.my_daily_make_up_room_assignments)
    }

    override fun onResume() {
        super.onResume()
        // ACTION_TIME_TICK arrives once a minute and reaches only receivers registered at runtime,
        // so it cannot be declared statically; onPause pairs this with an unregister.
        context?.registerReceiver(dateTimeChangedReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    }

    override fun onPause() {
        super.onPause()
        context?.unregisterReceiver(dateTimeChangedReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A stateless singleton holding no fragment reference; it finds the nav controller from the
     * clicked view.
     */
    private object HousekeepingClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val navController = view.findNavController()
            navController.navigate(
                    R.id.hkListTaskFragment
            )
        }
    }

    private object TodaySeeAllClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val navController = view.findNavController()
            val bundle = Bundle()
            // The destination receives this boolean argument; the upcoming listener below sends
            // isUpcoming the same way.
            bundle.putBoolean("isToday", true)
            navController.navigate(
                    R.id.listTaskTodayFragment,
                    bundle
            )
        }
    }

    private object UpcomingSeeAllClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val navController = v.findNavController()
            val bundle = Bundle()
            bundle.putBoolean("isUpcoming", true)
            navController.navigate(
                    R.id.listTaskFragment,
                    bundle
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onTaskEvent(taskEvent: TaskWrapper) {
        // A hidden fragment skips the reload but still consumes the event below, so the next
        // reload comes from a refresh or a later event.
        if (isVisible) {
            swipeRefresh?.isRefreshing = true
            loadTasks()
        }

        // Removing the sticky copy stops the same event from being delivered again at the next
        // onStart registration.
        EventBusHelper.removeSticky(taskEvent)
    }

    private fun showTodayTasks(tasks: List<Task>) {
        todayAdapter.replaceItems(tasks)

        // The empty-state layout is driven by the adapter's items after replacement, so an empty
        // list shows it and a non-empty one hides it.
        lyNoTodayTask?.visibility = if (todayAdapter.items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showUpcomingTasks(tasks: List<Task>) {
        upcomingAdapter.replaceItems(tasks)

        lyNoUpcomingTask?.visibility = if (upcomingAdapter.items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun loadTasks() {
        CoroutineScope(Dispatchers.Main + job).launch {
            try {
                // Joins the two states into the single value "wait,process" for the request.
                val status = arrayOf("wait", "process").joinToString(",")
                // Fetches up to 50 tasks; await suspends the coroutine without blocking the main
                // thread.
                val response = apiService.getListTask(status,50).await()
                val body = response.body()
                if (response.isSuccessful) {
                    // Both lists are filtered from the same response, so a task passing both
                    // checks shows in both; each is cut to five, e.g. 12 tasks with 7 valid today
                    // show the first 5. A null body or assignment throws, and the catch below
                    // reports it as a toast.
                    val todayTasks = body?.result?.filter {
                        it.assignment!!.isScheduleDateValid()
                    }?.take(5)

                    val upcomingTasks = body?.result?.filter {
                        it.assignment!!.isScheduleActive()
                    }?.take(5)

                    showTodayTasks(todayTasks!!)
                    showUpcomingTasks(upcomingTasks!!)

                } else {
                    // Uses context?. because the fragment may be detached by the time the response
                    // arrives.
                    context?.let { Toast.makeText(it, ErrorHelper.parseErrorMessage(response), Toast.LENGTH_SHORT).show() }
                }
            } catch (e: Exception) {
                context?.let { Toast.makeText(it, ErrorHelper.errorMessage(e), Toast.LENGTH_SHORT).show() }
            }
            // Runs after success, error response or exception alike, ending the shimmer
            // placeholders and the refresh spinner; safe calls cover a view destroyed during the
            // wait.
            lyTodayShimmer?.visibility = View.GONE
            lyTodayShimmer?.stopShimmer()
            lyUpcomingShimmer?.visibility = View.GONE
            lyUpcomingShimmer?.stopShimmer()
            swipeRefresh?.isRefreshing = false
        }
    }

    private fun setupViews() {
        // Assumes the hosting activity is a HomeAct; the navigation icon opens its drawer from the
        // start edge.
        toolbar.setNavigationOnClickListener { (baseAct as HomeAct).getDrawerLayout().openDrawer(Gravity.START) }

        val user = PreferencesStore.user
        txtName.text = "${user?.name?.givenName} ${user?.name?.surname}"
        txtRole.text = user?.role?.name
        // Uses the same pattern as the tick receiver, so the text looks the same after each
        // minute's update.
        txtDate?.text = DateUtil.formatMillis(System.currentTimeMillis(), "EEEE, MMM d yyyy HH:mm")

        txtTodaySeeAll?.setOnClickListener(TodaySeeAllClickListener)

        txtUpcomingSeeAll.setOnClickListener(UpcomingSeeAllClickListener)

        swipeRefresh.setOnRefreshListener {
            loadTasks()
        }

        // Any role level other than 1 shows the post button, including a missing user or role; for
        // level 1 its visibility stays as the layout defines it.
        if (user?.role?.level != 1) {
            btnPost.visibility = View.VISIBLE

            btnPost.setOnClickListener {
                // When the two required permissions are held it navigates straight to posting;
                // otherwise it requests them under 11111, and a later grant reruns
                // requestRequiredPermissions rather than navigating.
                if (EasyPermissions.hasPermissions(this.context!!, *requiredPermissions)) {
                    btnPost.findNavController().navigate(R.id.postTaskFragment)
                } else {
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(this, getString(R.string.enable_permission), 11111, *arrayOf(Manifest.permission.CAMERA , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                }
            }
        }

        // Only the tick action is handled; any other intent leaves the date text untouched.
        dateTimeChangedReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    Intent.ACTION_TIME_TICK -> {
                        txtDate?.text = DateUtil.formatMillis(System.currentTimeMillis(), "EEEE, MMM d yyyy HH:mm")
                    }
                }
            }
        }
    }

    private fun setupTodayList() {
        // The shimmer runs until loadTasks hides it after its first response or failure.
        lyTodayShimmer.startShimmer()

        todayAdapter = TaskAdapter(context!!)

        val layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(context!!, layoutManager.orientation)
        // Replaces the default divider with the line_gray drawable.
        dividerItemDecoration.setDrawable(context!!.getDrawable(R.drawable.line_gray))

        with(rvTodayTask) {
            // Nested scrolling is off so the list scrolls with its parent container instead of on
            // its own.
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            this.layoutManager = layoutManager
            addItemDecoration(dividerItemDecoration)
            adapter = todayAdapter
        }
    }

    private fun setupUpcomingList() {
        lyUpcomingShimmer.startShimmer()

        // Mirrors setupTodayList with the upcoming views and adapter.
        upcomingAdapter = TaskAdapter(context!!)

        val layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(context!!, layoutManager.orientation)
        dividerItemDecoration.setDrawable(context!!.getDrawable(R.drawable.line_gray))

        with(rvUpcomingTask) {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            this.layoutManager = layoutManager
            addItemDecoration(dividerItemDecoration)
            adapter = upcomingAdapter
        }
    }

    /**
     * EasyPermissions calls this again once every permission requested under 11111 is granted;
     * hasPermissions then passes and no new request is made.
     */
    @AfterPermissionGranted(11111)
    private fun requestRequiredPermissions() {
        // The check covers the two required permissions, and the request asks for those plus
        // storage read and write.
        if (!EasyPermissions.hasPermissions(this.context!!, *requiredPermissions)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.enable_permission),
                    11111, *arrayOf(Manifest.permission.CAMERA , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }
}
