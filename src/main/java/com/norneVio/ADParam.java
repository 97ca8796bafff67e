package com.norneVio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad position handed to an agent by the mediation core: its id, the ad network's code id and
 * extra values (x, y, width, height, ...). The agent reports load and open results back on it,
 * and the caller reads them.
 */
public class ADParam implements Serializable {
    /**
     * Each setter just overwrites the status; no order of changes is checked.
     */
    public enum Status { NONE, LOAD_SUCCESS, LOAD_FAIL, OPENED, CLOSED }

    public enum OpenResult { NONE, SUCCESS, FAIL }

    private final int id;
    private final String code;
    /**
     * A HashMap, unlike a plain Map, keeps the class serializable for the intent extra.
     */
    private final HashMap<String, String> values;
    private Status status = Status.NONE;
    private OpenResult openResult = OpenResult.NONE;
    private int clickCount;
    /** Reports sent through ADManager.onADTJ, each "type,result". */
    private final ArrayList<String> reports = new ArrayList<String>();

    public ADParam(int id, String code, Map<String, String> values) {
        this.id = id;
        this.code = code;
        // A copy, so the caller's later changes to its map never reach this param; a null map
        // throws here.
        this.values = new HashMap<String, String>(values);
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    /** The named value, or null when the core gave none. */
    public String getValue(String key) {
        return values.get(key);
    }

    public Status getStatus() {
        return status;
    }

    public OpenResult getOpenResult() {
        return openResult;
    }

    public int getClickCount() {
        return clickCount;
    }

    /**
     * The live list, not a copy: changes made through it change the param.
     */
    public List<String> getReports() {
        return reports;
    }

    public void setStatusLoadSuccess() {
        status = Status.LOAD_SUCCESS;
    }

    public void setStatusLoadFail() {
        status = Status.LOAD_FAIL;
    }

    public void setStatusOpened() {
        status = Status.OPENED;
    }

    public void setStatusClosed() {
        status = Status.CLOSED;
    }

    public void openSuccess() {
        openResult = OpenResult.SUCCESS;
    }

    public void openFail() {
        openResult = OpenResult.FAIL;
    }

    public void onClicked() {
        clickCount++;
    }

    /**
     * Package-private, so code outside com.norneVio adds reports through ADManager.onADTJ.
     */
    void addReport(int type, int result) {
        reports.add(type + "," + result);
    }
}
