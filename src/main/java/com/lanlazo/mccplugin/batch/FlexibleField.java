/*
 * Defines a configurable input field (name, optional id, type, required flag, optional string
 * length) and holds that field's typed value. parseFields builds the definitions from a JSON array
 * of objects, and parseValue later turns the user's raw text into the Java type its TYPE_ constant
 * names. mergeValues copies values onto same-named entries of another array. Dates go through one
 * shared MM/dd/yyyy formatter used by both parseValue and formatDate.
 */
package com.lanlazo.mccplugin.batch;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FlexibleField implements Cloneable {

    public static final int TYPE_INT = 1; // value is Integer
    public static final int TYPE_DECIMAL = 2; // value is BigDecimal
    public static final int TYPE_MONEY = 3; // value is integer cents
    public static final int TYPE_DATE = 4; // value is Date
    public static final int TYPE_STRING = 5; // value is String, maxLength

    /**
     * Stays -1 unless the type string carries a length suffix; only parseFields and copy set it.
     */
    private int maxLength = -1;

    public int type;
    public String id;
    public String name;
    public Object value;
    public Boolean required;

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

    public FlexibleField() {
    }

    public static FlexibleField[] parseFields(String json) throws Exception {
        try {
            final ArrayList<FlexibleField> list = new ArrayList<FlexibleField>();
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject jobj = array.getJSONObject(i);
                final FlexibleField field = new FlexibleField();
                field.name = jobj.getString("name");
                // The null fallback keeps a missing id as null instead of an empty string.
                field.id = jobj.optString("id", null);
                final String typeStr = jobj.getString("type");
                if ("integer".equalsIgnoreCase(typeStr)) {
                    field.type = FlexibleField.TYPE_INT;
                }
                else if ("decimal".equalsIgnoreCase(typeStr)) {
                    field.type = FlexibleField.TYPE_DECIMAL;
                }
                else if ("money".equalsIgnoreCase(typeStr)) {
                    field.type = FlexibleField.TYPE_MONEY;
                }
                else if ("date".equalsIgnoreCase(typeStr)) {
                    field.type = FlexibleField.TYPE_DATE;
                }
                else if (typeStr != null && typeStr.toLowerCase().startsWith("string")) {
                    field.type = FlexibleField.TYPE_STRING;
                    if (typeStr.length() > 6) {
                        field.maxLength = Integer.parseInt(typeStr.substring(6));
                    }
                }
                else {
                    // One bad type aborts the whole parse, so no partial array is returned.
                    throw new Exception("Invalid type>> " + typeStr);
                }
                field.required = jobj.optBoolean("required", false);
                list.add(field);
            }
            return list.toArray(new FlexibleField[0]);
        }
        catch (JSONException e) {
            e.printStackTrace();
            throw new Exception("Invalid json>> " + json);
        }
    }

    /**
     * Runs a full parse and discards the result, so any exception from parseFields, including a
     * bad length suffix, yields false.
     */
    public static boolean isValid(String json) {
        try {
            parseFields(json);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Converts the raw string into a Java object as per field type and stores it as the value
     *
     * @param field String - raw field value
     */
    public final FlexibleField parseValue(String field) throws ParseException {
        // A freshly constructed field has type 0 and is rejected here until a type is assigned.
        if (type <= 0 || type > TYPE_STRING)
            throw new RuntimeException("Type not set>> " + type);

        if (type == TYPE_STRING) {
            this.value = field;
        }
        else if (type == TYPE_INT) {
            // Integer.valueOf and the BigDecimal constructor throw NumberFormatException on bad
            // text; only the date branch raises the declared ParseException.
            this.value = Integer.valueOf(field);
        }
        else if (type == TYPE_DECIMAL) {
            this.value = new BigDecimal(field);
        }
        else if (type == TYPE_MONEY) {
            this.value = AmountFormat.parseToCents(field);
        }
        else if (type == TYPE_DATE) {
            this.value = dateFormat.parse(field);
        }
        else {
            throw new RuntimeException("No type specified>> " + type);
        }

        return this;
    }

    /**
     * Shallow copy: value is shared, so a Date in the copy is the same mutable object as in the
     * original.
     */
    public final FlexibleField copy() {
        final FlexibleField field = new FlexibleField();
        field.name = this.name;
        field.id = this.id;
        field.type = this.type;
        field.maxLength = this.maxLength;
        field.required = this.required;
        field.value = this.value;
        return field;
    }

    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * For each entry of fields, the first entry of values with the same name receives its value.
     * The matched entry is then removed from the working list, not from the array, so each entry
     * of values is written at most once. A second same-named entry in fields goes to the next
     * match, and entries with no match keep their own value.
     */
    public static void mergeValues(FlexibleField[] fields, FlexibleField[] values) {
        final ArrayList<FlexibleField> valueList = new ArrayList<FlexibleField>(Arrays.asList(values));
        for (int i = 0; i < fields.length; i++) {
            for (int j = 0; j < valueList.size(); j++) {
                final FlexibleField value = valueList.get(j);
                if (fields[i].name.equals(value.name)) {
                    value.value = fields[i].value;
                    valueList.remove(j);
                    break;
                }
            }
        }
    }

    @Override
    public final Object clone() {
        // Delegates to copy rather than super.clone, so clone is the same shallow copy.
        return this.copy();
    }
}
