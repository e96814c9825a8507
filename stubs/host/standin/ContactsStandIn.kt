// Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
// does not have: a few contacts with names, phone numbers, e-mail and postal addresses, kept in an
// in-memory SQLite database under the columns of android.provider.ContactsContract. Registered by
// the tests (Robolectric.setupContentProvider), not by the app.
package standin

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal

class ContactsStandIn : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)")
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, " +
            (1..10).joinToString("") { "data$it TEXT, " } + "photo_thumb_uri TEXT)")
        for ((view, type) in mapOf("phones" to Phone.CONTENT_ITEM_TYPE, "emails" to Email.CONTENT_ITEM_TYPE,
                "postals" to StructuredPostal.CONTENT_ITEM_TYPE)) {
            // These views hold data columns alone; the platform's phone, e-mail and postal URIs
            // also give contact columns such as display_name.
            db.execSQL("CREATE VIEW $view AS SELECT * FROM data WHERE mimetype = '$type'")
        }
        add("Carol", "Diaz", "617-555-0101", "carol@example.org", "1 Main St", "Boston", "MA", "02110")
        add("Dan", "Ng", "617-555-0102", "dan@example.org", "22 Elm St", "Cambridge", "MA", "02139")
        add("Eve", "Stone", null, "eve@example.org", null, null, null, null)
        return true
    }

    private fun add(given: String, family: String, phone: String?, email: String, street: String?,
                    city: String?, region: String?, postcode: String?) {
        val id = db.insert("contacts", null, ContentValues().apply {
            put("display_name", "$given $family")
            put("has_phone_number", if (phone == null) 0 else 1)
        })
        fun data(mimetype: String, vararg columns: Pair<String, String>) = db.insert("data", null,
            ContentValues().apply { put("contact_id", id); put("mimetype", mimetype); columns.forEach { put(it.first, it.second) } })
        data(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME to "$given $family",
            StructuredName.GIVEN_NAME to given, StructuredName.FAMILY_NAME to family)
        if (phone != null) data(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to phone, Phone.TYPE to Phone.TYPE_MOBILE.toString())
        data(Email.CONTENT_ITEM_TYPE, Email.ADDRESS to email, Email.TYPE to Email.TYPE_HOME.toString())
        if (street != null) data(StructuredPostal.CONTENT_ITEM_TYPE,
            StructuredPostal.FORMATTED_ADDRESS to "$street, $city, $region $postcode",
            StructuredPostal.TYPE to StructuredPostal.TYPE_HOME.toString(), StructuredPostal.STREET to street!!,
            StructuredPostal.CITY to city!!, StructuredPostal.REGION to region!!,
            StructuredPostal.POSTCODE to postcode!!, StructuredPostal.COUNTRY to "United States")
    }

    /** contacts, data, data/phones, data/emails and data/postals. */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor {
        // Only these five paths are known; paths with a row id, such as contacts/1, which the
        // platform serves, throw here.
        val table = when (uri.pathSegments.joinToString("/")) {
            "contacts" -> "contacts"
            "data" -> "data"
            "data/phones" -> "phones"
            "data/emails" -> "emails"
            "data/postals" -> "postals"
            else -> throw IllegalArgumentException("Unknown contacts URI $uri")
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder)
    }

    /**
     * Here types are null and writes change nothing, giving null or 0; the platform provider
     * answers MIME types and writes rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
