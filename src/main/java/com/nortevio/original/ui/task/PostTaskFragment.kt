/*
 * Shows a form for creating a work-order task or editing an existing one. A new task is enqueued
 * as one CreateTaskWorker job per selected facility, and an edited task is sent through
 * ApiService.replaceTask. onViewCreated reads the task and the edit flag from the arguments, and
 * setupViews then wires each input. Users and product types load asynchronously into spinners,
 * while modules come from the stored user's role. Every input change calls validateForm, and
 * submit turns the spinner positions into ids by indexing the modules, users and productTypes
 * lists.
 */
package com.nortevio.original.ui.task

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nortevio.original.R
import com.nortevio.original.common.BaseFragment
import com.nortevio.original.listener.Callback
import com.nortevio.original.model.Label
import com.nortevio.original.model.Module
import com.nortevio.original.model.ProductType
import com.nortevio.original.model.Schedule
import com.nortevio.original.model.Seat
import com.nortevio.original.model.Task
import com.nortevio.original.model.User
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.ui.SelectFacilityBottomDialogFragment
import com.nortevio.original.ui.common.DatePickerFragment
import com.nortevio.original.ui.common.ImagePickerDialogFragment
import com.nortevio.original.ui.common.LoadingDialogFragment
import com.nortevio.original.ui.task.adapter.ImagePostTaskAdapter
import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.DateUtil
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.PreferencesStore
import com.nortevio.original.utils.getLocalizedString
import com.nortevio.original.utils.hideKeyboard
import com.nortevio.original.worker.CreateTaskWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.toast
import java.util.Date
import javax.inject.Inject

class PostTaskFragment : BaseFragment() {

    /**
     * Filled by the injection in onCreate, which runs before onViewCreated starts the user and
     * product type requests that use it.
     */
    @Inject lateinit var apiService: ApiService
    private lateinit var imageAdapter: ImagePostTaskAdapter
    private var isEdit = false
    /**
     * In create mode this empty Task is the template that submit fills in. onViewCreated replaces
     * it with the "task" argument when arguments are present.
     */
    private var task: Task? = Task()
    /**
     * Milliseconds of the due date. It stays 0 until a date is picked or parsed in edit mode;
     * validateForm checks the date label, not this value.
     */
    private var taskDate: Long = 0
    /**
     * Evaluated when the fragment is constructed, so a missing stored user, role or module list
     * throws at that point. Position i in the module spinner maps to modules[i].
     */
    private var modules: MutableList<Module> = PreferencesStore.user?.role?.modules!!
    private var users: MutableList<User> = mutableListOf()
    /**
     * Holds every seat the facility picker has returned, selected or not. showFacilityPicker
     * replaces entries by id, and getSelectedFacilities filters on the selected flag.
     */
    private var facilities: MutableList<Seat> = mutableListOf()
    private var productTypes: MutableList<ProductType> = mutableListOf()
    /**
     * Cap on attached photos; it limits the picker and hides the tap area once reached.
     */
    private val maxPhotos = 5
    /**
     * Separate jobs let onDestroy cancel the two load coroutines. After cancellation, any further
     * launch in these scopes, including a retry, is cancelled at once.
     */
    private val usersJob = Job()
    private val productTypesJob = Job()

    /**
     * Formats the millis as day, month and four-digit year separated by dashes. A non-empty label
     * is what validateForm treats as a chosen date.
     */
    private fun updateDateText(date: Long) {
        val txtDate = requireView().findViewById<TextView>(R.id.txtDate)
        txtDate.text = DateUtil.formatMillis(date, "dd-MM-yyyy")
    }

    /**
     * Passes the count as a string argument to the room_selected text.
     */
    private fun showFacilityCount(count: Int) {
        val txtFacility = requireView().findViewById<TextView>(R.id.txtFacility)
        txtFacility.text = getString(R.string.room_selected, count.toString())
    }

    /**
     * Runs from onViewCreated after isEdit and task are read, since every setup step branches on
     * them. setupImageList must run before anything calls updateImageVisibility, because
     * imageAdapter is lateinit.
     */
    private fun setupViews() {
        setupTitleInput()
        setupNoteInput()
        loadUsers()
        setupModuleSpinner()
        loadProductTypes()
        setupImageList()
        setupDatePicker()
        requireView().findViewById<LinearLayout>(R.id.lyTapPhoto).setOnClickListener {
            showImagePicker()
        }

        requireView().findViewById<AppCompatButton>(R.id.btnSubmit).setOnClickListener { submit() }
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        if (isEdit) {
            // A facility number of 0 is shown as blank rather than "0".
            val number = if (task?.facility?.number == 0) "" else task?.facility?.number.toString()

            val txtFacility = requireView().findViewById<TextView>(R.id.txtFacility)
            // A "room" facility shows its name and number, and any other type shows its name and
            // floor. For example, a room named X with number 0 reads "X / ".
            txtFacility.text = if (task?.facility?.type == "room") "${task?.facility?.name} / $number" else "${task?.facility?.name} / ${task?.facility?.floor}"
            // While editing, the facility cannot be re-picked, so facilities stays empty;
            // validateForm skips the facility check for edits.
            txtFacility.isEnabled = false
            txtFacility.alpha = 0.5f
        } else {
            // Create mode starts by showing zero selected facilities.
            showFacilityCount(0)
        }

        requireView().findViewById<TextView>(R.id.txtFacility).setOnClickListener {
            showFacilityPicker()
        }
    }

    private fun setupDatePicker() {
        val txtDate = requireView().findViewById<TextView>(R.id.txtDate)
        txtDate.setOnClickListener {
            val fragment = DatePickerFragment.newInstance()
            fragment.setup()
            fragment.setCallback(object : Callback<Date> {
                override fun onResult(data: Date) {
                    // Stores the picked date, fills the label, and revalidates, because a
                    // non-empty label may complete the form.
                    taskDate = data.time
                    updateDateText(taskDate)
                    validateForm()
                }
            })
            fragment.show(fragmentManager!!, "datepicker")
        }

        if (isEdit) {
            // Edit mode requires assignment.schedule; a null value throws here. The parsed millis
            // are later reformatted by submit into the assignment's schedule.
            taskDate = DateUtil.parseMillis(task?.assignment?.schedule!!)
            updateDateText(taskDate)
        }
    }

    private fun setupNoteInput() {
        val inputText = requireView().findViewById<AppCompatEditText>(R.id.inpNote)
        // The watcher is added before the edit-mode setText, so prefilling the note also runs
        // validateForm.
        inputText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateForm()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        if (isEdit) {
            requireView().findViewById<AppCompatEditText>(R.id.inpNote).setText(task?.note)
        }
    }

    private fun setupTitleInput() {
        val inputText = requireView().findViewById<AppCompatEditText>(R.id.inpTitle)
        // Attached before the edit-mode setText below, so the prefilled title immediately drives
        // validation.
        inputText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateForm()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        if (isEdit) {
            requireView().findViewById<AppCompatEditText>(R.id.inpTitle).setText(task?.title)
        }
    }

    private fun setupImageList() {
        // Needs the fragment to be attached, because context is dereferenced with !!.
        imageAdapter = ImagePostTaskAdapter(context!!)
        // Any adapter event refreshes visibility; for example, removing the last photo brings back
        // the tap hint.
        imageAdapter.setAdapterListener { _, _ ->
            updateImageVisibility()
        }

        requireView().findViewById<RecyclerView>(R.id.rvPhoto).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvPhoto).adapter = imageAdapter
        // An edited task starts with the photos it already has, each with its URL as the hint.
        if (isEdit) {
            imageAdapter.addItems(task?.imageUrls.orEmpty().map { Label().apply { hint = it } })
            updateImageVisibility()
        }
    }

    /**
     * Runs on the main dispatcher, with await suspending until the request finishes. A missing
     * body or result makes the !! throw, which lands in the catch block.
     */
    private fun loadProductTypes() {
        CoroutineScope(Dispatchers.Main + productTypesJob).launch {
            try {
                val response = apiService.getProductTypes().await()
                if (response.isSuccessful) {
                    val result = response.body()?.result!!
                    val list: MutableList<String> = mutableListOf()

                    // productTypes is appended in the same order as the name list, so spinner
                    // position i corresponds to productTypes[i], which submit relies on.
                    productTypes.addAll(result)
                    result.forEach { item ->
                        list.add(item.name)
                    }

                    val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, list)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                    val spinner = requireView().findViewById<AppCompatSpinner>(R.id.spnAssignProductType)
                    spinner.adapter = adapter
                    // Once data arrives, the spinner's selection callback reruns validateForm;
                    // until then selectedItem is null and the form stays invalid.
                    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            validateForm()
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }

                    if (isEdit) {
                        if (task?.productType != null) {
                            // Matches by name and uses the first match. If there is no match, the
                            // spinner keeps its default selection.
                            val index = list.indexOf(task?.productType?.name)
                            if (index >= 0) {
                                spinner.setSelection(index)
                            }
                        }
                    }
                } else {
                    // An unsuccessful response starts the same request again immediately.
                    loadProductTypes()
                }
            } catch (e: Exception) {
                // A thrown exception also triggers another request while the view is shown (a new
                // view loads again), and the error message is reported.
                if (view != null) loadProductTypes()
                ErrorHelper.instance.errorMessage(e)
            }
        }
    }

    /**
     * Follows the same load, retry and edit-selection pattern as loadProductTypes, with users
     * listed by email.
     */
    private fun loadUsers() {
        CoroutineScope(Dispatchers.Main + usersJob).launch {
            try {
                val response = apiService.getListUser().await()
                val list: MutableList<String> = mutableListOf()
                if (response.isSuccessful) {
                    val result = response.body()?.result!!

                    // users keeps the response order, so the user spinner position i maps to
                    // users[i] when submit reads userId.
                    users.addAll(result)
                    result.forEach { item ->
                        list.add(item.email)
                    }

                    val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, list)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                    val spinner = requireView().findViewById<AppCompatSpinner>(R.id.spnAssignUser)
                    spinner.adapter = adapter
                    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            validateForm()
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }

                    if (isEdit) {
                        if (task?.assignment?.user != null) {
                            // The stored assignee is found by email; if it is not in the list, the
                            // default selection stays.
                            val index = list.indexOf(task?.assignment?.user?.email)
                            if (index >= 0) {
                                spinner.setSelection(index)
                            }
                        }
                    }
                } else {
                    // An unsuccessful response repeats the request at once.
                    loadUsers()
                }
            } catch (e: Exception) {
                // Retries only while a view exists. Once onDestroy has cancelled usersJob, the new
                // launch does not run.
                if (view != null) loadUsers()
                ErrorHelper.instance.errorMessage(e)
            }
        }
    }

    /**
     * Module names come synchronously from the role's module list, so this spinner is filled
     * immediately, unlike users and product types.
     */
    private fun setupModuleSpinner() {
        val list: MutableList<String> = mutableListOf()
        modules.forEach { item ->
            list.add(item.name)
        }

        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val spinner = requireView().findViewById<AppCompatSpinner>(R.id.spnAssignModule)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                validateForm()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        if (isEdit) {
            if (task?.assignment?.module != null) {
                // The assigned module is matched by name against the role's modules.
                val index = list.indexOf(task?.assignment?.module?.name)
                if (index >= 0) {
                    spinner.setSelection(index)
                }
            }
        }
    }

    /**
     * Picked images are appended to the adapter, and the visibility is refreshed after each pick.
     */
    private fun showImagePicker() {
        val fragment = ImagePickerDialogFragment.newInstance()
        fragment.setOnImagesSelected { images ->
            imageAdapter.addItems(images)
            updateImageVisibility()
        }

        // Passes the free slots; for example, with 2 photos already attached, the picker is given
        // 3.
        fragment.show(fragmentManager!!, "imagepicker", maxPhotos - imageAdapter.itemCount)
    }

    /**
     * At 5 photos the tap area is hidden. With 0 photos the hint text shows and the list is
     * hidden; otherwise the list shows and the hint is hidden.
     */
    private fun updateImageVisibility() {
        val lyTapPhoto = requireView().findViewById<LinearLayout>(R.id.lyTapPhoto)
        lyTapPhoto.visibility = if (imageAdapter.itemCount >= maxPhotos) View.GONE else View.VISIBLE

        val txtTapPicture = requireView().findViewById<TextView>(R.id.txtTapPicture)
        txtTapPicture.visibility = if (imageAdapter.itemCount == 0) View.VISIBLE else View.GONE

        val rvPhoto = requireView().findViewById<RecyclerView>(R.id.rvPhoto)
        rvPhoto.visibility = if (imageAdapter.itemCount == 0) View.GONE else View.VISIBLE
    }

    /**
     * Checks title, date label, module, user and product type in that order, then a selected
     * facility in create mode only. The button's selected state mirrors the result, and submit
     * uses the return value as its gate.
     */
    private fun validateForm(): Boolean {
        val inputTitle = requireView().findViewById<AppCompatEditText>(R.id.inpTitle)
        if (inputTitle.text.toString().isNotEmpty()) {
            val txtDate = requireView().findViewById<TextView>(R.id.txtDate)
            // The date label is empty until a date is picked or prefilled in edit mode.
            if (txtDate.text.isNotEmpty()) {
                val spnModule = requireView().findViewById<AppCompatSpinner>(R.id.spnAssignModule)
                // selectedItem stays null while a spinner has no adapter or an empty list, for
                // example while users or product types are still loading.
                if (spnModule.selectedItem != null) {
                    val spnUser = requireView().findViewById<AppCompatSpinner>(R.id.spnAssignUser)
                    if (spnUser.selectedItem != null) {
                        val spnProductType = requireView().findViewById<AppCompatSpinner>(R.id.spnAssignProductType)
                        if (spnProductType.selectedItem != null) {
                            // Edits need no facility here, because the facility label is read-only
                            // in edit mode and facilities stays empty.
                            if (isEdit) {
                                requireView().findViewById<AppCompatButton>(R.id.btnSubmit).isSelected = true
                                return true
                            } else if (facilities.any { facility -> facility.selected }) {
                                requireView().findViewById<AppCompatButton>(R.id.btnSubmit).isSelected = true
                                return true
                            }
                        }
                    }
                }
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.btnSubmit).isSelected = false
        return false
    }

    /**
     * Does nothing unless validateForm passes. It then fills the task in place and either saves
     * the edit or enqueues new tasks.
     */
    private fun submit() {
        if (validateForm()) {

            /** assignment */
            val assignment = Schedule().apply {
                // Only the id is sent, taken from the list entry at the spinner position. This
                // works because the spinner lists were built in the same order as modules, users
                // and productTypes.
                module = Module().apply { id = modules[requireView().findViewById<AppCompatSpinner>(R.id.spnAssignModule).selectedItemPosition].id }
                user = User().apply { userId = users[requireView().findViewById<AppCompatSpinner>(R.id.spnAssignUser).selectedItemPosition].userId }
                // Converts the stored millis into the timestamp form used for the schedule.
                schedule = DateUtil.formatTimestamp(taskDate)
            }

            /** images */
            val images = mutableListOf<String>()
            // Collects each adapter item's hint, whether it came from the existing task's URLs or
            // from the picker.
            imageAdapter.items.forEach { item -> images.add(item.hint) }

            /** task */
            task?.apply {
                // The fields are written onto the same task object that was read from the
                // arguments or created by default.
                title = requireView().findViewById<AppCompatEditText>(R.id.inpTitle).text.toString()
                note = requireView().findViewById<AppCompatEditText>(R.id.inpNote).text.toString()
                productType = ProductType().apply {
                    productId = productTypes[requireView().findViewById<AppCompatSpinner>(R.id.spnAssignProductType).selectedItemPosition].productId
                }
                this.assignment =  assignment
                // progress is set to "wait" in both create and edit mode.
                progress = "wait"
                imageUrls = images
                // An edit keeps the original creator. A new task uses the stored user's id, which
                // throws if no user is stored.
                creator = when(isEdit) {
                    true -> task?.creator
                    else -> User().apply { userId = PreferencesStore.user!!.userId }
                }
                // createTime is set to the current time in both modes.
                createTime = DateUtil.currentTimestamp()
            }

            if (isEdit) {
                saveEditedTask()
            } else {
                /** enqueue one task per selected facility */
                val selectedFacilities = getSelectedFacilities()
                // Enqueues one job per selected facility; for example, three selected seats give
                // three enqueues of the task.
                selectedFacilities.forEach { item ->
                    task?.facility = item
                    // The same task instance is given the current facility just before each
                    // enqueue call.
                    CreateTaskWorker.enqueue(task!!)
                }

                /** notify to user */
                context?.toast("Task is submitted")

                /** and pop back stack */
                findNavController().popBackStack()
            }
        }
    }

    /**
     * Shows a loading dialog and sends the whole task to replaceTask under the task's id. On
     * success it toasts and navigates back; on failure or an exception it toasts the error.
     */
    private fun saveEditedTask() {
        val progress = LoadingDialogFragment.newInstance()
        progress?.show(fragmentManager!!, "task")
        // This scope has no job, so onDestroy does not cancel the request.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Requires the task to have an id; a null id throws here and is caught below.
                val response = apiService.replaceTask(task?.id!!, task!!).await()
                if (response.isSuccessful) {
                    context?.toast("Task is edited")
                    findNavController().popBackStack()
                } else context?.toast(ErrorHelper.instance.parseErrorMessage(response))
            } catch (e: Exception) { context?.toast(ErrorHelper.instance.errorMessage(e)) }
            // Runs after every outcome of the try block. The state-loss variant lets the dismissal
            // go through even after state has been saved.
            progress?.dismissAllowingStateLoss()
        }

    }

    /**
     * Opens the picker with the currently selected seats and merges each returned seat into
     * facilities.
     */
    private fun showFacilityPicker() {
        val fragment = SelectFacilityBottomDialogFragment.newInstance(getSelectedFacilities())
        fragment?.setOnFacilitySelected { seat, _ ->
            val facility = facilities.firstOrNull{ item -> item.id == seat.id }
            if (facility != null) {
                val index = facilities.indexOf(facility)
                facilities[index] = seat
            } else facilities.add(seat)

            /** update selected facilities to view */
            showFacilityCount(getSelectedFacilities().size)

            /** validate form */
            validateForm()
        }
        fragment?.show(fragmentManager!!, "selectfacility")
    }

    /**
     * Returns a new list, so changing it does not affect facilities.
     */
    private fun getSelectedFacilities(): MutableList<Seat> {
        return facilities.filter { item -> item.selected }.toMutableList()
    }

    /**
     * Sets every label from localized strings; the toolbar title depends on whether the form is
     * editing or creating.
     */
    override fun onRefresh() {
        requireView().findViewById<Toolbar>(R.id.toolbar).title = if (isEdit) getLocalizedString(R.string.edit_task) else getLocalizedString(R.string.create_work_order)
        requireView().findViewById<TextView>(R.id.txtTitleBar).text = getLocalizedString(R.string.please_input_work_order_details_as_required_below)
        requireView().findViewById<TextView>(R.id.txtTitleDescription).text = getLocalizedString(R.string.title_amp_description)
        requireView().findViewById<TextView>(R.id.txtWorkOrderTitle).text = getLocalizedString(R.string.work_order_title)
        requireView().findViewById<TextView>(R.id.txtAddNote).text = getLocalizedString(R.string.add_notes)
        requireView().findViewById<TextView>(R.id.txtLocationAssignment).text = getLocalizedString(R.string.location_amp_assignment)
        requireView().findViewById<TextView>(R.id.txtMainLocation).text = getLocalizedString(R.string.main_location)
        requireView().findViewById<TextView>(R.id.txtAssignModule).text = getLocalizedString(R.string.assign_to_module)
        requireView().findViewById<TextView>(R.id.txtAssignProductType).text = getLocalizedString(R.string.assign_to_product_type)
        requireView().findViewById<TextView>(R.id.txtAssignUser).text = getLocalizedString(R.string.assign_to_user)
        requireView().findViewById<TextView>(R.id.txtDueDate).text = getLocalizedString(R.string.expected_due_date)
        requireView().findViewById<TextView>(R.id.txtPhoto).text = getLocalizedString(R.string.photo)
        requireView().findViewById<TextView>(R.id.txtTapPicture).text = getLocalizedString(R.string.tap_to_take_picture_or_upload_from_gallery)
    }

    /** View action and lifecycle */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builds the API client component and injects apiService before any view setup uses it.
        ApiClientProvider.buildClient(context!!).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_post_task, container, false)
    }

    /**
     * Hides the keyboard for the focused view and cancels both load jobs, which ends their retry
     * loops.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideKeyboard(baseAct.currentFocus)
        productTypesJob.cancel()
        usersJob.cancel()
    }

    /**
     * Only defers to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are read before setupViews, because every setup step branches on isEdit and
        // task. A missing "isEdit" key reads as false.
        arguments?.let {
            task = it.getParcelable<Task>("task")
            isEdit = it.getBoolean("isEdit")
        }

        setupViews()
    }

}
