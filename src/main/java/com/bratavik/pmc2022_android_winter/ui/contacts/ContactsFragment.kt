/*
 * Lets the user pick contacts on the device, reads each one's name, phone, email and postal fields
 * from the contacts provider, and posts them as JSON to a remote service. getContactsByLibrary
 * clears the shared mPMCContacts list, resets index and opens the picker. onActivityResult then
 * calls getNameUsingContactId once for each picked contact, and each call appends one string map
 * to mPMCContacts. Only after that loop does sendToPmc serialize the whole list. The upload sends
 * the access_token from saveLoginResponse and shows the server's counts or error in toasts. A
 * successful upload, or an unusable picker result, ends in bail, which returns to the home
 * destination.
 */
package com.bratavik.pmc2022_android_winter.ui.contacts

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.onegravity.contactpicker.contact.Contact
import com.onegravity.contactpicker.contact.ContactDescription
import com.onegravity.contactpicker.contact.ContactSortOrder
import com.onegravity.contactpicker.core.ContactPickerActivity
import com.onegravity.contactpicker.picture.ContactPictureType
import com.bratavik.pmc2022_android_winter.R
import com.bratavik.pmc2022_android_winter.ui.login.saveLoginResponse
import com.bratavik.pmc2022_android_winter.ui.login.saveMyPmcResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ContactsFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = ContactsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }


    private lateinit var viewModel: ContactsViewModel


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Nothing else runs while saveMyPmcResponse is empty: no view model is created, the picker
        // is not opened, and the screen keeps its inflated layout.
        if (saveMyPmcResponse == "") return

        viewModel = ViewModelProvider(this).get(ContactsViewModel::class.java)
        // Opens the picker at once, so arriving on this screen goes straight to contact selection.
        view?.let { getContactsByLibrary(it) }
    }

    fun getContactsByLibrary(view: View){

        val intent: Intent = Intent(view?.context, ContactPickerActivity::class.java)
            .putExtra(
                "EXTRA_CONTACT_BADGE_TYPE",
                ContactPictureType.ROUND.name
            )
            .putExtra("EXTRA_SHOW_CHECK_ALL", false)
            .putExtra(
                "EXTRA_CONTACT_DESCRIPTION",
                ContactDescription.ADDRESS.name
            )
            .putExtra("EXTRA_CONTACT_DESCRIPTION_TYPE", ContactsContract.CommonDataKinds.Email.TYPE_HOME )
            .putExtra("EXTRA_CONTACT_SORT_ORDER", ContactSortOrder.AUTOMATIC.name)
        // index must be reset together with clearing mPMCContacts so that it keeps matching the
        // list size, which add(index++, ...) in getNameUsingContactId relies on. A nonzero index
        // on an empty list would make that insert throw IndexOutOfBoundsException.
        index = 0
        mPMCContacts.clear()

        // Starting the picker through the activity on behalf of this fragment delivers the result
        // to this fragment's onActivityResult, with PICK_CONTACT as the requestCode.
        activity?.startActivityFromFragment(
            this@ContactsFragment,
            intent,
            PICK_CONTACT
        )
    }

    /**
     * Every path that does not reach sendToPmc ends in bail: a different request code, a cancelled
     * picker, null data, or data with neither result extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        System.out.print("The activity has finished")

        if (requestCode == PICK_CONTACT) {
            System.out.print("The intent returned from Contacts")
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.hasExtra("RESULT_GROUP_DATA") || data.hasExtra("RESULT_CONTACT_DATA")) {


                    "${data.extras}"

                    // The extra is cast unchecked to a list of picker Contact objects; only their
                    // ids are used below.
                    val contacts = data.extras?.get("RESULT_CONTACT_DATA") as List<Contact>


                    // The loop runs synchronously on the main thread and makes one set of provider
                    // queries per contact, so mPMCContacts is complete before sendToPmc reads it.
                    for (it in contacts) {
                        getNameUsingContactId(it.id.toString())
                    }


                    // Navigation away happens later, in the success listener of the request sent
                    // here, not at this point.
                    sendToPmc()



                } else {
                    bail()
                }
            } else {
                bail()
            }
        } else {
            bail()
        }
    }


    /**
     * Builds one map for the given contact id from several provider queries and appends it to
     * mPMCContacts. When no contact row matches, the empty map is still appended. Within a query,
     * a later row overwrites an earlier value stored under the same key.
     */
    fun getNameUsingContactId( contactId: String) {


        val contact = HashMap<String, String>()
        contact.clear()
        val resolver: ContentResolver = requireActivity().contentResolver; //GET CONTENT RESOLVER


        // Selects by _ID, so at most one row is expected; the loop below still checks the id again
        // before reading.
        var cursor: Cursor? = resolver.query(
            ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + " = ? ", arrayOf(
                contactId
            ), null
        )

        if (cursor != null && cursor!!.getCount() > 0) {
            if (cursor != null) {
                cursor!!.moveToFirst()
            }
            // Walks the rows until the matching id has been handled, then the break leaves the
            // loop; a row with a different id just advances.
            while (!cursor!!.isAfterLast()) {
                val columnIndex =
                    cursor.getColumnIndex(ContactsContract.Contacts._ID)
                if (columnIndex >= 0) {
                    val cID = cursor.getString(columnIndex)
                    if (contactId == cID) {

                        //DISPLAY NAME OF SELECTED CONTACT.
                        val cgDN: Int =
                            cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                        val fullname = cursor.getString(cgDN) //get display name

                        // There is no mimetype filter, so every data row of the contact is
                        // returned. The display-name containment test below is the only check
                        // applied to each row's name columns.
                        var nameCursor = resolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID + "=?",
                            arrayOf(contactId),
                            null)

                        //STRUCTURED_NAME
                        if (nameCursor != null) {
                            while (nameCursor.moveToNext()) {
                                // only keep name parts that appear in the display name
                                val cGP: Int =
                                    nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)
                                val cgFN: String? = nameCursor.getString(cGP) //First Name

                                // The test ignores case: with display name "Ann Lee", a given name
                                // "ann" is kept, while a value not found in the display name is
                                // dropped. A later matching row replaces an earlier one.
                                if ((cgFN != null) && fullname.contains(cgFN, true)){
                                    contact.put("FirstName", cgFN)
                                }
                                val cFamilyName: Int =
                                    nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)
                                val cgLN: String? = nameCursor.getString(cFamilyName) //Last Name

                                if ((cgLN != null) && fullname.contains(cgLN, true)) {
                                    contact.put("LastName", cgLN)
                                }
                            }
                        }
                        if (nameCursor != null) {
                            nameCursor.close()
                        }

                        val hPN: Int =
                            cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)
                        val hasPhone: String = cursor.getString(hPN)


                        // HAS_PHONE_NUMBER comes back as text; when it parses to 0, the phone
                        // query is skipped entirely.
                        if (Integer.parseInt(hasPhone) > 0) {
                            //CURSOR FOR PHONE NUMBER OF SELECTED CONTACT.
                            val cursorPhone: Cursor? = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", arrayOf(contactId),null
                            )

                            //PHONE_NUMBER
                            if (cursorPhone != null && cursorPhone.getCount() > 0) {
                                while (cursorPhone.moveToNext()) {
                                    val cgPN: Int = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                                    val phoneNumber = cursorPhone.getString(cgPN)

                                    // If a contact has two phone rows, say a mobile number and
                                    // then a work number, the map ends up holding the work number.
                                    contact.put("PhoneNumber",phoneNumber )

                                }
                            }
                            if (cursorPhone != null) {
                                cursorPhone.close()
                            }
                        }// end if has phone number



                        //EMAIL
                        val cursorEmail: Cursor? = resolver.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", arrayOf(
                                contactId
                            ), null
                        )
                        if (cursorEmail != null) {
                            while (cursorEmail.moveToNext()) {
                                val cgEM: Int = cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)
                                val Email = cursorEmail.getString(cgEM)

                                contact.put("Email", Email)
                            }
                        }
                        if (cursorEmail != null) {
                            cursorEmail.close()
                        }




// PHOTO THUMBNAIL
                        var photoCursor = resolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID + "=?",
                            arrayOf(contactId),
                            null
                        )
                        if(photoCursor != null) {
                            while (photoCursor.moveToNext()) {
                                val thumb =
                                    photoCursor.getString(photoCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI));
                            }
                        }
                        if (photoCursor != null) {
                            photoCursor.close()
                        }

                        //ADDRESS
                        val postalCursor: Cursor? = resolver.query(
                            StructuredPostal.CONTENT_URI,
                            null, StructuredPostal.CONTACT_ID + " = ?", arrayOf(
                                contactId
                            ), null
                        )
                        if (postalCursor != null) {
                            while (postalCursor.moveToNext()) {
                                val cgAd: Int = postalCursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS)
                                val Address = postalCursor.getString(cgAd)


                                val cgAd1: Int = postalCursor.getColumnIndex(StructuredPostal.STREET)
                                val Address1 = postalCursor.getString(cgAd1)
                                contact.put("Address1", Address1)

                                val cgAd2: Int = postalCursor.getColumnIndex(StructuredPostal.CITY)
                                val addressCity = postalCursor.getString(cgAd2)
                                contact.put("City", addressCity)

                                val cgAd3: Int = postalCursor.getColumnIndex(StructuredPostal.REGION)
                                val addressState = postalCursor.getString(cgAd3)
                                contact.put("State", addressState)

                                val cgAd4: Int = postalCursor.getColumnIndex(StructuredPostal.POSTCODE)
                                val addressZip = postalCursor.getString(cgAd4)
                                contact.put("Zip", addressZip)

                                val cgAd5: Int = postalCursor.getColumnIndex(StructuredPostal.COUNTRY)
                                val addressCountry = postalCursor.getString(cgAd5)
                                contact.put("CountryCode", "US")

                            }
                        }
                        if (postalCursor != null) {
                            postalCursor.close()
                        }



                        // Scanning stops once the matching row has been handled, so any remaining
                        // contact rows are not read.
                        break
                    } // end if contactId == cID
                }

                cursor.moveToNext()
            }// end cursor while loop not afterLast
        } // end null contacts cursor
        // Closed whether or not a match was found; each nested cursor is closed right after its
        // own loop.
        if (cursor != null) {
            cursor.close()
        }


        // The post-increment keeps index equal to the list size, so this call appends. For
        // example, three picked contacts go in at positions 0, 1 and 2.
        mPMCContacts.add(index++, contact)

    }

    /**
     * Sends every collected map in one POST. saveLoginResponse must be a JSON object that contains
     * access_token; otherwise the JSONObject constructor or get throws JSONException before
     * anything is sent.
     */
    fun sendToPmc(){

        val mySaveResp = JSONObject(saveLoginResponse)
        val token = mySaveResp.get("access_token")



        // Instantiate the cache
        //Instantiate the RequestQueue
        val queue = Volley.newRequestQueue(context)

        queue.cache.clear()
        // Post params to be sent to the server
        val jsonBody = JSONObject()

        val contactList = mutableListOf<MutableMap<String, String>>()

        contactList.addAll(mPMCContacts)

        // Gson turns the list of string maps into a JSON array string, e.g.
        // [{"FirstName":"Ann","City":"Springfield"}]. JSONArray parses that string again so it can
        // be nested under the Contacts key of the org.json body.
        val myJson = Gson().toJson(contactList)
        val contactsArray = JSONArray(myJson)

        println(contactsArray)
        jsonBody.put("Contacts", contactsArray)

        val stringRequest: JsonObjectRequest =
            object : JsonObjectRequest(Request.Method.POST, "https://service.ride-app.example/api/app/AddContacts", jsonBody,

                Response.Listener { response ->
                    //Success Callback
                    val added = response.get("Added")
                    // org.json get throws JSONException when a key is missing, so a success body
                    // without Added, Updated or Skipped fails inside this listener before bail
                    // runs.
                    val updated = response.get("Updated")
                    val skipped = response.get("Skipped")

                    // Each value is inserted in its string form, for example Added <2> Updated <1>
                    // Skipped <0>.
                    val message = "Added <$added> Updated <$updated> Skipped <$skipped>"

                    for( i in 1..3) {   Toast.makeText(view?.context, message, Toast.LENGTH_LONG).show() }


                    // Only the success path navigates home; the error listener leaves the user on
                    // this screen.
                    bail()
                },


                Response.ErrorListener { error ->
                    //Failure Callback
                    if (error.networkResponse != null) {
                        val errorRes = error.networkResponse
                        // The raw bytes of the error body are decoded with the platform default
                        // charset, which is UTF-8 on Android.
                        val stringData = String(errorRes.data)
                        // The error body is read for error_description; any other body shows a
                        // general error.
                        val obj = try { JSONObject(stringData) } catch (e: JSONException) { JSONObject() }
                        for (i in 1..3) {   Toast.makeText(view?.context, obj.optString("error_description", "General error"), Toast.LENGTH_LONG).show() }

                    }else{
                        // A null networkResponse means no HTTP response arrived at all, as with a
                        // timeout or no connection.
                        for (i in 1..3) {   Toast.makeText(view?.context, "Network error - please check your connection and try again.", Toast.LENGTH_LONG).show() }

                    }


                }

            ) {


                // Volley asks for the headers when it sends the request. The token captured from
                // saveLoginResponse goes out as a bearer credential.
                override fun getHeaders(): Map<String, String> {
                    val headersLocalVariable: MutableMap<String, String> =
                        mutableMapOf("Authorization" to "Bearer $token")
                    return headersLocalVariable
                }

                // Declares the type of the JSON body that JsonObjectRequest writes from jsonBody.
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

            }

        // The request runs asynchronously: sendToPmc returns at once, and the listeners run later
        // on the main thread.
        queue.add(stringRequest)

    }

    // Go back to the home screen, popping the back stack up to the start destination
    private fun bail() {
        // popUpTo the graph's start destination, with inclusive set to true, clears the back stack
        // through the start destination before nav_home is pushed, so Back from home does not
        // return here. When the view is already gone, the safe call skips the whole navigation.
        view?.findNavController()?.navigate(
            R.id.nav_home,
            null,
            NavOptions.Builder()
                .setPopUpTo(requireView().findNavController().graph.startDestinationId, true)
                .build()
        )
    }


}
