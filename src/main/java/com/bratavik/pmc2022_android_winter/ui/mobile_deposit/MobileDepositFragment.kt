/*
 * Runs a mobile check-deposit screen. It hides the donor form, fetches a capture token over HTTP,
 * launches the MitekMCCPlugin capture activity, and on its result posts the first captured check
 * to a donor-lookup endpoint and fills the form with the returned donor. The steps are chained
 * through callbacks: the token response calls showMitekView, the activity result schedules
 * doSendCheckInfoToPMC, and its reply runs doFillInDonorInfo. The deposit button later validates
 * the form, merges the edits into the stored lookup object and posts that object to a save
 * endpoint before returning home. State shared between steps lives in instance fields and in
 * top-level values from the login package, and every request takes its bearer token from the
 * stored login JSON.
 */
package com.bratavik.pmc2022_android_winter.ui.mobile_deposit

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.lanlazo.mccplugin.MitekDelegateAbstract
import com.lanlazo.mccplugin.MitekExitType
import com.lanlazo.mccplugin.MitekMCCPlugin
import com.bratavik.pmc2022_android_winter.R
import com.bratavik.pmc2022_android_winter.myMainID
import com.bratavik.pmc2022_android_winter.myProfileName
import com.bratavik.pmc2022_android_winter.ui.login.saveLoginResponse
import com.bratavik.pmc2022_android_winter.ui.login.saveMyPmcResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * State between steps lives only in instance fields, and nothing is written to a Bundle, so these
 * values do not survive re-creation of the fragment.
 */
class MobileDepositFragment : Fragment() {

    private var viewModel: MobileDepositViewModel? = null
    /**
     * Set in onCreateView, so it must not be touched before the view exists; onActivityCreated
     * attaches the save handler to it.
     */
    lateinit var deposit_button : Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_mobile_deposit, container, false)
        deposit_button = view.findViewById<View>(org.pmc.pmc2020.pmc2020WinterCycle.R.id.depositButton) as Button

        return view
    }

    /**
     * Runs after onCreateView, so the view and deposit_button already exist here. When the login
     * step has left a response, the form is hidden and the token request starts, which in turn
     * opens the capture plugin. The fields stay hidden until onActivityResult shows them again.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // An empty saveMyPmcResponse leaves the button without a click handler and starts no
        // request.
        if (saveMyPmcResponse != "") {
            viewModel = ViewModelProvider(this).get(MobileDepositViewModel::class.java)
            // The click runs doSaveCheckDonationToPMC, which returns without doing anything until
            // a lookup result containing DonorID has been stored.
            deposit_button.setOnClickListener {
                doSaveCheckDonationToPMC()
            }

            // Hides the eleven form views, including the deposit button, while the capture plugin
            // runs; onActivityResult makes the same eleven views visible again.
            val Name1 = requireView().findViewById<EditText>(R.id.Name1)
            Name1.visibility = View.INVISIBLE

            val Name2 = requireView().findViewById<EditText>(R.id.Name2)
            Name2.visibility = View.INVISIBLE

            val Address1 = requireView().findViewById<EditText>(R.id.Address1)
            Address1.visibility = View.INVISIBLE

            val address2 = requireView().findViewById<EditText>(R.id.address2)
            address2.visibility = View.INVISIBLE

            val city = requireView().findViewById<EditText>(R.id.city)
            city.visibility = View.INVISIBLE

            val state = requireView().findViewById<EditText>(R.id.state)
            state.visibility = View.INVISIBLE

            val zipCode = requireView().findViewById<EditText>(R.id.zipCode)
            zipCode.visibility = View.INVISIBLE

            val email = requireView().findViewById<EditText>(R.id.email)
            email.visibility = View.INVISIBLE

            val checkAmount = requireView().findViewById<EditText>(R.id.checkAmount)
            checkAmount.visibility = View.INVISIBLE

            val depositButton = requireView().findViewById<Button>(R.id.depositButton)
            depositButton.visibility = View.INVISIBLE

            val editText3 = requireView().findViewById<EditText>(R.id.editText3)
            editText3.visibility = View.INVISIBLE

            // getView() is nullable, unlike requireView(), so the token request is skipped if the
            // view is gone; the view's context then serves for the queue and the toasts.
            val view = getView()
            if (view != null) {
                doGetMitekAccessToken(view)
            }
        }
    }

    /**
     * Token text taken from the Data field of the token response; showMitekView puts it into the
     * plugin configuration as a Bearer value, so it must be set before that call.
     */
    var mitek_access_token: String = ""

    /**
     * Reads access_token and Main_ID from the stored login JSON, writing Main_ID to the shared
     * myMainID that showMitekView uses as a label fallback. It then sends an authorised GET for
     * the capture token; on success it stores Data and opens the plugin, and on failure it only
     * shows toasts. JSONObject and get throw JSONException if the login text is not JSON or lacks
     * either key.
     */
    fun doGetMitekAccessToken(view: View) {

        val saveLoginResponseObject = JSONObject(saveLoginResponse)
        var saveAccessToken = saveLoginResponseObject.get("access_token")
        myMainID = saveLoginResponseObject.get("Main_ID").toString()

        // Volley.newRequestQueue builds and starts a new queue on every call.
        val queue = Volley.newRequestQueue(view.getContext())
        val url2 = "https://service.donations.example/api/app/GetMitekToken"

        // Empties the queue's cache before the request is added.
        queue.cache.clear()

        val stringRequest: StringRequest =
            object : StringRequest(
                Method.GET, url2,
                Response.Listener<String> { response2 ->
                    val json22 = JSONObject(response2)
                    println(json22)
                    // The whole Data value, as text, becomes the token; a reply without a Data key
                    // makes get throw JSONException inside the listener.
                    mitek_access_token = json22.get("Data").toString()

                    // Opening the plugin only from this callback keeps it from starting before the
                    // token is known.
                    showMitekView()

                },
                Response.ErrorListener { error ->
                    if (error.networkResponse == null) {
                        // A null networkResponse means no HTTP reply arrived, for example with no
                        // connection or after a timeout, so a fixed message is shown; the loop
                        // shows the same toast three times in a row.
                        for (i in 1..3) {
                            Toast.makeText(
                                view.getContext(),
                                "Network error - please check your connection and try again.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        // For an HTTP error reply, the body is decoded as UTF-8 and parsed; a body
                        // that is not JSON becomes an empty object, so the message falls back to
                        // General error.
                        val errString = error.networkResponse.data.toString(Charsets.UTF_8)
                        val errDescriptionObject = try { JSONObject(errString) } catch (e: JSONException) { JSONObject() }
                        var textTitle: Any = "General error";
                        if (errDescriptionObject.has("error_description")) {
                            textTitle = errDescriptionObject.get("error_description")
                        }
                        for (i in 1..3) {
                            Toast.makeText(
                                view.getContext(),
                                textTitle.toString(),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            ) {

                /**
                 * Passing some request headers
                 */
                override fun getHeaders(): Map<String, String> {
                    // The bearer value is the access_token read from the login JSON when the
                    // request was built.
                    var headers = HashMap<String, String>()
                    headers.put("Authorization", "Bearer " + saveAccessToken)
                    return headers
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset-utf8"
                }

            }
        queue.add(stringRequest)
    }

    /**
     * Configures and launches the capture activity. The map holds the plugin's numeric parameter
     * ids with string values: two entries set to true, an endpoint URL, the token from
     * doGetMitekAccessToken as a Bearer value, and a label. The delegate overrides only return
     * what the superclass gives, so payloads pass through unchanged.
     */
    fun showMitekView() {
        val activity = MitekMCCPlugin()
        // Mitek plugin configuration, keyed by the plugin's numeric parameter ids
        val mapConfigData = HashMap<Int, String>()
        mapConfigData.put(1300, "true")
        mapConfigData.put(1400, "true")
        mapConfigData.put(1401, "https://my.mobiledeposit.com/api/ondemand/check")
        mapConfigData.put(891, "Bearer "+mitek_access_token)
        var myProfileNameString = ""
        // The text check runs first: a null name passes it and then fails the null test, and the
        // text null fails at once, so both fall back to myMainID. Example: with myProfileName null
        // and myMainID 42, the label is the fixed prefix followed by 42.
        if ( (myProfileName != "null") && (myProfileName != null) ) {
            myProfileNameString = "Rideway for ${myProfileName}"
        }
        else {
            myProfileNameString = "Rideway for ${myMainID}"
        }
        mapConfigData.put(886, myProfileNameString)
        activity.setParameters(mapConfigData)

        activity.setDelegate(object: MitekDelegateAbstract() {
            override fun mitek_ScreenInit(screenID: Int) {
                super.mitek_ScreenInit(screenID)
            }
            override fun mitek_PostHttpSend(payload: JSONObject): JSONObject {
                val modifiedPayload = super.mitek_PostHttpSend(payload)
                return modifiedPayload
            }

            override fun mitek_PreHttpSend(payload: JSONObject): JSONObject {
                val modifiedPayload = super.mitek_PreHttpSend(payload)
                return modifiedPayload
            }
        })
        // The same 1200 is the request code that onActivityResult checks; any other value here
        // would leave the result unhandled.
        activity.startActivityForResult(this@MobileDepositFragment, 1200)
    }

    /**
     * Starts as an empty JSON object; it receives the whole lookup response, is then edited in
     * place by doUpdateDonorInfo, and is posted as the body of both the save and the cancel
     * requests.
     */
    var saveResultFromLookupDonor: JSONObject = JSONObject()
    /**
     * Check amount as the capture result gives it; the 25000 threshold and the formatting in
     * doFillInDonorInfo treat it as whole cents with no decimal point, so 2550 stands for 25.50.
     */
    var mitekCheckAmount: String = ""

    /**
     * Handles only request code 1200, and shows the form first whatever the outcome. A COMPLETED
     * exit whose extraData holds PostDateTime leads to the donor lookup; a COMPLETED exit without
     * that key, and every other exit, return to the home screen.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1200){
            println("return from mitek")

            //show all boxes
            val Name1 = requireView().findViewById<EditText>(R.id.Name1)
            Name1.visibility = View.VISIBLE
            val Name2 = requireView().findViewById<EditText>(R.id.Name2)
            Name2.visibility = View.VISIBLE
            val Address1 = requireView().findViewById<EditText>(R.id.Address1)
            Address1.visibility = View.VISIBLE
            val address2 = requireView().findViewById<EditText>(R.id.address2)
            address2.visibility = View.VISIBLE
            val city = requireView().findViewById<EditText>(R.id.city)
            city.visibility = View.VISIBLE
            val state = requireView().findViewById<EditText>(R.id.state)
            state.visibility = View.VISIBLE
            val zipCode = requireView().findViewById<EditText>(R.id.zipCode)
            zipCode.visibility = View.VISIBLE
            val email = requireView().findViewById<EditText>(R.id.email)
            email.visibility = View.VISIBLE
            val checkAmount = requireView().findViewById<EditText>(R.id.checkAmount)
            checkAmount.visibility = View.VISIBLE
            val depositButton = requireView().findViewById<Button>(R.id.depositButton)
            depositButton.visibility = View.VISIBLE
            val editText3 = requireView().findViewById<EditText>(R.id.editText3)
            editText3.visibility = View.VISIBLE

            val bundle = data?.getExtras()
            println(data?.getExtras())

            // A null Intent or Bundle gives a null exitType, which never equals COMPLETED, so that
            // case takes the cancel path.
            val exitType = bundle?.getInt("exit_type")
            val batchID = bundle?.getString("batchID")
            val extraData = bundle?.getString("extraData")
            // Any exit_type other than MitekExitType.COMPLETED is handled as a cancel.
            if (exitType == MitekExitType.COMPLETED){
                //it worked

                if (extraData == ""){
                    // Empty extraData stops the flow here after three toasts, leaving the form
                    // visible but unfilled.
                    for (i in 1..3){
                        Toast.makeText(
                            context,
                            "Did not receive data from Mitek",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    return
                }
                // extraData must be JSON text here; anything else makes the constructor throw
                // JSONException.
                val extraDataJson = JSONObject(extraData)
                if (extraDataJson.has("PostDateTime")) {
                    var checksString = extraDataJson.get("checksList").toString()
                    // PostDateTime and TransactionReferenceId are stored in fields before the
                    // delayed call, because doSendCheckInfoToPMC copies them into its request
                    // body.
                    postDateTime = extraDataJson.get("PostDateTime").toString()
                    transactionReferenceID = extraDataJson.get("TransactionReferenceId").toString()
                    var checksJSONArray = JSONArray(checksString)
                    // Only the first check in checksList is used; an empty array makes get(0)
                    // throw JSONException.
                    var checksJSONArrayItem0 = checksJSONArray.get(0).toString()

                    val checksJSONObject = JSONObject(checksJSONArrayItem0)
                    // Handler() binds to the current thread's Looper, here the main thread, so the
                    // lookup starts about 1000 ms later on that same thread.
                    Handler().postDelayed(
                        {
                            doSendCheckInfoToPMC(checksJSONObject)
                        },
                        1000
                    )
                }
                else{
                    //Cancelled from within MCC

                    println("cancel")

                    // Navigates to nav_home and pops the back stack up to and including the
                    // graph's start destination, so pressing back does not return to this form.
                    val view = getView()
                    if (view != null) {
                        view.findNavController()?.navigate(
                            R.id.nav_home, null,
                            NavOptions.Builder()
                                .setPopUpTo(
                                requireView().findNavController().graph.startDestinationId,
                                true).build())
                    }
                }

            }
            else{
                //any other exit is treated as a cancel

                println("cancel")

                val view = getView()
                if (view != null) {
                    view.findNavController()?.navigate(
                        R.id.nav_home, null,
                        NavOptions.Builder()
                            .setPopUpTo(
                                requireView().findNavController().graph.startDestinationId,
                                true).build())
                }
            }


        }

    }

    /**
     * Both values are set from the capture result in onActivityResult and sent unchanged in the
     * lookup body.
     */
    var postDateTime: String = ""
    var transactionReferenceID: String = ""

    /**
     * Copies five values from the first captured check into the lookup body, adds the post time
     * and reference id saved earlier, and adds a fixed event name. mitekCheckAmount is stored as a
     * side effect before the request is sent, for the later fill and save steps. A successful
     * reply is kept whole and written into the form.
     */
    fun doSendCheckInfoToPMC(mitekCheckJsonObject: JSONObject) {

        // get throws JSONException if any of these five keys is absent from the check object.
        var CheckID =  mitekCheckJsonObject.get("CheckID")
        var FrontImageGreyscale =  mitekCheckJsonObject.get("FrontImageGreyscale")
        mitekCheckAmount =  mitekCheckJsonObject.get("CheckAmount").toString()
        var CheckNumber =  mitekCheckJsonObject.get("CheckNumber")
        var MICR =  mitekCheckJsonObject.get("MICR")

        val saveLoginResponseObject = JSONObject(saveLoginResponse)
        var saveAccessToken = saveLoginResponseObject.get("access_token")

        val queue = Volley.newRequestQueue(context)
        val url2 = "https://service.donations.example/api/app/LookupDonor"

        queue.cache.clear()

        // post request stuff
        val postData = JSONObject()

        postData.put("CheckID", CheckID)
        postData.put("FrontImageGreyScale", FrontImageGreyscale)
        postData.put("CheckAmount", mitekCheckAmount)
        postData.put("CheckNumber", CheckNumber)
        postData.put("MICR", MICR)
        postData.put("PostDateTime", postDateTime)
        postData.put("TransactionReferenceId", transactionReferenceID)
        // The event name is a fixed string, the same for every deposit.
        postData.put("EventName", "Winter-Cycle-Boston")
        
        val jsonObjectRequest: JsonObjectRequest =
            object : JsonObjectRequest(
                Method.POST, url2, postData,
                Response.Listener<JSONObject> { response ->
                    val foo = response
                    for (i in 1..3){
                        Toast.makeText(
                            context,
                            "Successfully received donor info from Rideway",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // The reply is stored before the form is filled; the save step needs this
                    // object to contain DonorID.
                    saveResultFromLookupDonor = foo

                    doFillInDonorInfo(foo)

                },
                Response.ErrorListener { error ->
                    if (error.networkResponse == null) {
                        for (i in 1..3) {
                            Toast.makeText(
                                context,
                                "Network error - please check your connection and try again.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        val errString = error.networkResponse.data.toString(Charsets.UTF_8)
                        val errJsonObject = try { JSONObject(errString) } catch (e: JSONException) { JSONObject() }
                        var textTitle: Any
                        for (i in 1..3) {
                            // ExceptionMessage takes precedence over error_description; the choice
                            // is made again on each of the three passes but always gives the same
                            // text.
                            if (errJsonObject.has("ExceptionMessage")) {
                                textTitle = "There was an issue processing your check, please contact the Rideway"
                            }
                            else if (errJsonObject.has("error_description")) {
                                textTitle = errJsonObject.get("error_description")
                            } else {
                                textTitle = "General error..."
                            }
                            Toast.makeText(
                                context,
                                textTitle.toString(),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            ) {

                /**
                 * Passing some request headers
                 */
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    headers.put("Authorization", "Bearer " + saveAccessToken)
                    return headers
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset-utf8"
                }
            }
        queue.add(jsonObjectRequest)
    }

    /**
     * Validates the form only for an unknown donor, then merges the form edits and posts the
     * merged lookup object; a successful reply returns to home. Example: with a null DonorID and
     * mitekCheckAmount 30000, an empty email needs Address1 filled in, while with 2000 only Name1
     * is checked.
     */
    fun doSaveCheckDonationToPMC(){

        // Requires that LookupDonor has completed: until then the stored object has no DonorID
        // key and nothing is saved. A JSON null DonorID prints as "null", and only then are the
        // entered fields validated.
        if (!saveResultFromLookupDonor.has("DonorID")) return
        if (saveResultFromLookupDonor.get("DonorID").toString() == "null"){
            // toLongOrNull turns non-numeric or overflowing text into null, which counts as 0, so
            // such amounts take the name-only rule.
            if ((mitekCheckAmount.toLongOrNull() ?: 0L) < 25000L){
                //Need name
                if (requireView().findViewById<EditText>(R.id.Name1).text.toString() == ""){
                    for (i in 1..3) {
                        Toast.makeText(
                            context,
                            "Need to specify NAME",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    return
                }
            }
            // From 25000 cents up, a name is required plus at least one of email or Address1.
            if ((mitekCheckAmount.toLongOrNull() ?: 0L) >= 25000L){
                //Need name and Address or email
                if ( (requireView().findViewById<EditText>(R.id.Name1).text.toString() == "") || ((requireView().findViewById<EditText>(R.id.email).text.toString() == "") && (requireView().findViewById<EditText>(R.id.Address1).text.toString() == "")) ){
                    for (i in 1..3) {
                        Toast.makeText(
                            context,
                            "Need to specify NAME and either EMAIL or ADDRESS",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    return
                }
            }
        }

        // The token is read only after validation passes, so a rejected form sends nothing.
        val saveLoginResponseObject = JSONObject(saveLoginResponse)
        var saveAccessToken = saveLoginResponseObject.get("access_token")

        val queue = Volley.newRequestQueue(context)
        val url2 = "https://service.donations.example/api/app/SaveCheckDonation"

        queue.cache.clear()

        // Must run before postData is taken: it writes the form values into
        // saveResultFromLookupDonor, and postData is that same object, so the body carries the
        // edits.
        doUpdateDonorInfo()

// post request stuff
        val postData = saveResultFromLookupDonor

        val jsonObjectRequest: JsonObjectRequest =
            object : JsonObjectRequest(
                Method.POST, url2, postData,
                Response.Listener<JSONObject> { response ->
                    for (i in 1..3){
                        Toast.makeText(
                            context,
                            "Successfully saved donation",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                    //return to home screen
                    val view = getView()
                    if (view != null) {
                        // Clears the back stack through the start destination, as on the cancel
                        // paths, so back from home does not reopen this form.
                        view.findNavController()?.navigate(
                            R.id.nav_home, null,
                            NavOptions.Builder()
                                .setPopUpTo(
                                    requireView().findNavController().graph.startDestinationId,
                                    true).build())
                    }

                },
                Response.ErrorListener { error ->
                    if (error.networkResponse == null) {
                        for (i in 1..3) {
                            Toast.makeText(
                                context,
                                "Network error - please check your connection and try again.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        val errString = error.networkResponse.data.toString(Charsets.UTF_8)
                        val errJsonObject = try { JSONObject(errString) } catch (e: JSONException) { JSONObject() }
                        var textTitle: Any
                        for (i in 1..3) {
                            textTitle = "General error";
                            if (errJsonObject.has("error_description")) {
                                textTitle = errJsonObject.get("error_description")
                            }
                            Toast.makeText(
                                context,
                                textTitle.toString(),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            ) {

                /**
                 * Passing some request headers
                 */
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    headers.put("Authorization", "Bearer " + saveAccessToken)
                    return headers
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset-utf8"
                }
            }
        queue.add(jsonObjectRequest)
    }

    /**
     * Works like the save request but posts to the cancel endpoint without validation. It also
     * merges the form edits first, and on success it only shows toasts and stays on this screen.
     */
    fun doCancelCheckDonationToPMC(){

        val saveLoginResponseObject = JSONObject(saveLoginResponse)
        var saveAccessToken = saveLoginResponseObject.get("access_token")

        val queue = Volley.newRequestQueue(context)
        val url2 = "https://service.donations.example/api/app/CancelCheckDonation"

        queue.cache.clear()

        doUpdateDonorInfo()

// post request stuff
        val postData = saveResultFromLookupDonor

        val jsonObjectRequest: JsonObjectRequest =
            object : JsonObjectRequest(
                Method.POST, url2, postData,
                Response.Listener<JSONObject> { response ->
                    for (i in 1..3){
                        Toast.makeText(
                            context,
                            "Successfully cancelled donation",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                },
                Response.ErrorListener { error ->
                    if (error.networkResponse == null) {
                        for (i in 1..3) {
                            Toast.makeText(
                                context,
                                "Network error - please check your connection and try again.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        val errString = error.networkResponse.data.toString(Charsets.UTF_8)
                        val errJsonObject = try { JSONObject(errString) } catch (e: JSONException) { JSONObject() }
                        var textTitle: Any
                        for (i in 1..3) {
                            textTitle = "General error";
                            if (errJsonObject.has("error_description")) {
                                textTitle = errJsonObject.get("error_description")
                            }
                            Toast.makeText(
                                context,
                                textTitle.toString(),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            ) {

                /**
                 * Passing some request headers
                 */
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    headers.put("Authorization", "Bearer " + saveAccessToken)
                    return headers
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset-utf8"
                }
            }
        queue.add(jsonObjectRequest)
    }

    /**
     * Writes the lookup reply into the form. get throws JSONException for an absent key, while a
     * JSON null prints as null and is shown as an empty field. The displayed amount comes from
     * mitekCheckAmount, not from the reply.
     */
    fun doFillInDonorInfo(donorInfo: JSONObject) {
        var textToWrite: String = donorInfo.get("Name1").toString()
        if (textToWrite == "null"){
            textToWrite = ""
        }
        requireView().findViewById<EditText>(R.id.Name1).setText(textToWrite)

        textToWrite = donorInfo.get("Name2").toString()
        if (textToWrite == "null"){
            textToWrite = ""
        }
        requireView().findViewById<EditText>(R.id.Name2).setText(textToWrite)

        textToWrite = donorInfo.get("Address1").toString()
        if (textToWrite == "null"){
            textToWrite = ""
        }
        requireView().findViewById<EditText>(R.id.Address1).setText(textToWrite)

        textToWrite = donorInfo.get("Address2").toString()
        if (textToWrite == "null"){
            textToWrite = ""
        }
        requireView().findViewById<EditText>(R.id.address2).setText(textToWrite)

        textToWrite = donorInfo.get("City").toString()
        if (textToWrite == "null"){
            textToWrite = ""
        }
        requireView().findViewById<EditText>(R.id.city).setText(textToWrite)

        textToWrite = donorInfo.get("State").toString()
        if (textToWrite == "null"){
            textToWrite = ""
        }
        requireView().findViewById<EditText>(R.id.state).setText(textToWrite)

        textToWrite = donorInfo.get("Zip").toString()
        if (textToWrite == "null"){
            textToWrite = ""
        }
        requireView().findViewById<EditText>(R.id.zipCode).setText(textToWrite)

        textToWrite = donorInfo.get("Email").toString()
        if (textToWrite == "null"){
            textToWrite = ""
        }
        requireView().findViewById<EditText>(R.id.email).setText(textToWrite)

        //now do amount
        textToWrite = StringBuffer(mitekCheckAmount).insert(mitekCheckAmount.length - 2, ".").toString()
        requireView().findViewById<EditText>(R.id.checkAmount).setText(textToWrite)

        //now enable boxes
        if (donorInfo.get("DonorID").toString() == "null"){
            requireView().findViewById<EditText>(R.id.Name1).isEnabled = true
            requireView().findViewById<EditText>(R.id.Name2).isEnabled = true
            requireView().findViewById<EditText>(R.id.Address1).isEnabled = true
            requireView().findViewById<EditText>(R.id.address2).isEnabled = true
            requireView().findViewById<EditText>(R.id.city).isEnabled = true
            requireView().findViewById<EditText>(R.id.state).isEnabled = true
            requireView().findViewById<EditText>(R.id.zipCode).isEnabled = true
            requireView().findViewById<EditText>(R.id.email).isEnabled = true
            requireView().findViewById<EditText>(R.id.checkAmount).isEnabled = true
        }
        else{
            requireView().findViewById<EditText>(R.id.Name1).isEnabled = true
            requireView().findViewById<EditText>(R.id.Name2).isEnabled = true
            requireView().findViewById<EditText>(R.id.Address1).isEnabled = true
            requireView().findViewById<EditText>(R.id.address2).isEnabled = true
            requireView().findViewById<EditText>(R.id.city).isEnabled = true
            requireView().findViewById<EditText>(R.id.state).isEnabled = true
            requireView().findViewById<EditText>(R.id.zipCode).isEnabled = true
            requireView().findViewById<EditText>(R.id.email).isEnabled = true
            requireView().findViewById<EditText>(R.id.checkAmount).isEnabled = true
        }

    }

    /**
     * Copies the form into the stored lookup object in place: donorObject refers to
     * saveResultFromLookupDonor itself, so each put edits that object directly. Each put stores
     * the EditText's Editable as the value.
     */
    fun doUpdateDonorInfo(){
        println(saveResultFromLookupDonor)

        val donorObject: JSONObject = saveResultFromLookupDonor

        donorObject.put("Name1", requireView().findViewById<EditText>(R.id.Name1).text)
        donorObject.put("Name2", requireView().findViewById<EditText>(R.id.Name2).text)
        donorObject.put("Address1", requireView().findViewById<EditText>(R.id.Address1).text)
        donorObject.put("Address2", requireView().findViewById<EditText>(R.id.address2).text)
        donorObject.put("City", requireView().findViewById<EditText>(R.id.city).text)
        donorObject.put("State", requireView().findViewById<EditText>(R.id.state).text)
        donorObject.put("Zip", requireView().findViewById<EditText>(R.id.zipCode).text)
        donorObject.put("Email", requireView().findViewById<EditText>(R.id.email).text)
        var changedAmount = requireView().findViewById<EditText>(R.id.checkAmount).text.toString()
        // Converts the edited display amount back to cents so it can be compared with
        // mitekCheckAmount: "25.00" becomes "2500", "25.5" becomes "2550", and "25" becomes
        // "2500" by appending two zeros.
        if (changedAmount.contains(".") ){
            changedAmount = changedAmount.substringBefore(".") + changedAmount.substringAfter(".").padEnd(2, '0')
        }
        else{
            changedAmount = changedAmount+"00"
        }
        // ChangedAmount is added only when the cents differ. Example: mitekCheckAmount 2500 and a
        // field reading 30.00 give ChangedAmount 3000. A value put by an earlier call stays in the
        // object, because nothing here removes it.
        if (mitekCheckAmount != changedAmount){
            donorObject.put("ChangedAmount", changedAmount)
        }

        saveResultFromLookupDonor = donorObject

        println(saveResultFromLookupDonor)


    }

    /**
     * Works like doGetMitekAccessToken(view) but needs no view, using the fragment's context for
     * the queue and the toasts.
     */
    fun doGetMitekAccessToken( ) {

        val saveLoginResponseObject = JSONObject(saveLoginResponse)
        var saveAccessToken = saveLoginResponseObject.get("access_token")
        myMainID = saveLoginResponseObject.get("Main_ID").toString()

        val queue = Volley.newRequestQueue(context)
        val url2 = "https://service.donations.example/api/app/GetMitekToken"

        queue.cache.clear()

        val stringRequest: StringRequest =
            object : StringRequest(
                Method.GET, url2,
                Response.Listener<String> { response2 ->
                    val json22 = JSONObject(response2)
                    println(json22)
                    mitek_access_token = json22.get("Data").toString()

                    showMitekView()

                },
                Response.ErrorListener { error ->
                    if (error.networkResponse == null) {
                        for (i in 1..3) {
                            Toast.makeText(
                                context,
                                "Network error - please check your connection and try again.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        val errString = error.networkResponse.data.toString(Charsets.UTF_8)
                        val errDescriptionObject = try { JSONObject(errString) } catch (e: JSONException) { JSONObject() }
                        var textTitle: Any = "General error";
                        if (errDescriptionObject.has("error_description")) {
                            textTitle = errDescriptionObject.get("error_description")
                        }
                        for (i in 1..3) {
                            Toast.makeText(
                                context,
                                textTitle.toString(),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            ) {

                /**
                 * Passing some request headers
                 */
                override fun getHeaders(): Map<String, String> {
                    var headers = HashMap<String, String>()
                    headers.put("Authorization", "Bearer " + saveAccessToken)
                    return headers
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset-utf8"
                }

            }
        queue.add(stringRequest)
    }

    companion object {
        /**
         * Factory with no arguments; the fragment sets up its flow from shared login values rather
         * than from arguments.
         */
        fun newInstance(): MobileDepositFragment = MobileDepositFragment()
    }
}
