/*
 * Shows the number parameters, and optionally the name parameters, of the first instruction detail
 * as rows of editable fields, one row per number parameter. The constructor copies the stored
 * records into the strNums and strNames arrays. getView binds each recycled row to a position and
 * attaches text watchers that write typed edits back into those arrays and into the detail's
 * parameter objects. getPhoneNumber then joins the arrays into one semicolon-separated string that
 * holds the stored records plus any edits made while rows were shown. Only the element at index 0
 * of the list is ever read.
 */
package com.fennovel.app.hedingding.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.hedingding.entity.InstructionDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingBaseAdapter extends BaseAdapter {

    /**
     * True only when the first detail has a non-empty name parameter list. It decides whether
     * getPhoneNumber interleaves names with numbers.
     */
    private boolean hasNames;


    private Context contex;

    private List<InstructionDetail> instructionDetails;
    private FrameLayout[] viewNames;
    private FrameLayout[] viewNums;
    private EditText[] etNames;
    private EditText[] etNums;
    private TextView[] tvNames;
    private TextView[] tvNums;
    private String[] strNames;
    private String[] strNums;

    public boolean isHasNames() {
        return hasNames;
    }

    private Map<String, String> mapNames = new HashMap<>();
    private Map<String, String> mapNums = new HashMap<>();

    public SettingBaseAdapter(List<InstructionDetail> instructionDetails, Context contex) {
        this.instructionDetails = instructionDetails;
        this.contex = contex;
        // getCount and getView use the same guard. When it fails, the arrays stay null and
        // getCount returns 0.
        if (instructionDetails != null && instructionDetails.size() > 0 && instructionDetails.get(0) != null
                && instructionDetails.get(0).getCommandParamGroupingVo() != null
                && instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams() != null) {
            if (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams() != null
                    && instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().size() > 0) {
                hasNames = true;
            }
            // Every array is sized by the number parameters, so names beyond that count are never
            // kept, and a shorter name list leaves the trailing strNames entries null.
            int size = instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size();
            viewNames = new FrameLayout[size];
            viewNums = new FrameLayout[size];
            etNames = new EditText[size];
            etNums = new EditText[size];
            tvNames = new TextView[size];
            tvNums = new TextView[size];
            strNames = new String[size];
            strNums = new String[size];
            for (int k = 0; k < size; k++) {
                strNums[k] = instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(k).getParamRecord();
                // For example, with three numbers and two names, strNames[2] stays null and is
                // later written as an empty string.
                if (hasNames && k < instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().size()) {
                    strNames[k] = instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(k).getParamRecord();
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Returns one row per number parameter of the first detail, or 0 when any link in the
        // chain is missing.
        return instructionDetails != null && instructionDetails.size() > 0 && instructionDetails.get(0) != null
                && instructionDetails.get(0).getCommandParamGroupingVo() != null
                && instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams() != null
                ?
                instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A recycled view keeps its ViewHolder, including the watchers attached on its last bind,
        // which is why those watchers are removed below.
        if (convertView == null) {
            convertView = LayoutInflater.from(contex).inflate(R.layout.item_setting_common, null);
            viewHolder = new ViewHolder(convertView, i);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The tag is set to the new position before any text is written. A watcher left over from
        // the view's previous position then sees a different tag and ignores the setText calls
        // that follow.
        viewHolder.etName1.setTag("etName" + i);

        if (instructionDetails != null && instructionDetails.size() > 0 && instructionDetails.get(0) != null && instructionDetails.get(0).getCommandParamGroupingVo() != null
                && instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams() != null) {

            // With no name parameters the name field is hidden with GONE, so the row shows only
            // the number field.
            if (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams() == null ||
                    instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().size() == 0) {
                viewHolder.viewName1.setVisibility(View.GONE);
            } else {

                if (viewHolder.etName1.getTag().equals("etName" + i)) {
                    // get(i) here requires a non-empty name list to have at least as many entries
                    // as the number list.
                    viewHolder.etName1.setText(instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i).getParamRecord() == null ? "" :
                            instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i).getParamRecord());
                } else {
                    viewHolder.etName1.setText("");
                }
                viewHolder.viewName1.setVisibility(View.VISIBLE);
                viewHolder.tvName1.setText(instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i).getParamName() == null ? "" :
                        instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i).getParamName());
            }
            viewHolder.tvNum1.setText(instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i).getParamName() == null ? "" :
                    instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i).getParamName());
            // The new tag goes on before setText, as with the name field. The old number watcher,
            // still attached at this point, fires for the new text but fails its tag check.
            viewHolder.etNum1.setTag("etNum" + i);
            if (viewHolder.etNum1.getTag().equals("etNum" + i)) {
                viewHolder.etNum1.setText(instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i).getParamRecord() == null ? "" :
                        instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i).getParamRecord());
            } else {
                viewHolder.etNum1.setText("");
            }
            // Each bind replaces the previous row's watcher; the tag check is kept before recording.
            viewHolder.etNum1.removeTextChangedListener(viewHolder.numWatcher);
            // The new watcher is added after the text is set, so binding is not recorded as an
            // edit. It captures this position i and the holder, and it writes to index i until the
            // next bind removes it.
            viewHolder.etNum1.addTextChangedListener(viewHolder.numWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // isFirstIn is one flag shared by all watchers in this adapter. While it is
                    // set, an afterTextChanged from any field is dropped and clears the flag for
                    // all of them.
                    if (isFirstIn) {
                        isFirstIn = false;
                        return;
                    }
                    // Only the watcher bound to the row currently shown by this view records the change
                    if (viewHolder.etNum1.getTag().equals("etNum" + i)) {
                        // strNums and strNames start from the stored records and are updated
                        // here from typed edits.
                        strNums[i] = s.toString();
                        // Writing back into the parameter object keeps the value through
                        // recycling, because a later bind of this position reads it through
                        // getParamRecord.
                        instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i).setParamRecord(s.toString());
                        LogUtil.e(" 响应：===字符串改变  " + s.toString());
                    }
                }
            });


            // The name watcher follows the same remove-then-add order. Its field's tag was already
            // set before its text, so the old watcher skipped that write.
            viewHolder.etName1.removeTextChangedListener(viewHolder.nameWatcher);
            viewHolder.etName1.addTextChangedListener(viewHolder.nameWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (isFirstIn) {
                        isFirstIn = false;
                        return;
                    }
                    if (viewHolder.etName1.getTag().equals("etName" + i)) {
                        strNames[i] = s.toString();
                        // An edit to a name updates both strNames, which getPhoneNumber reads, and
                        // the first detail's name parameter record.
                        instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i).setParamRecord(s.toString());
                        LogUtil.e(" 响应：===字符串改变  " + s.toString());
                    }
                }
            });
        }


        return convertView;
    }

    /**
     * Starts false and nothing in this class sets it true, so as written the watchers record every
     * change.
     */
    private boolean isFirstIn = false;

    /**
     * Joins the current values as name;number pairs when names exist, or numbers alone otherwise,
     * with no trailing separator and with null entries written as empty strings. For example,
     * names A,B and numbers 1,2 give A;1;B;2, and numbers 1,2,3 without names give 1;2;3. It
     * relies on the arrays, which the constructor allocates only when the first detail has number
     * parameters.
     */
    public String getPhoneNumber() {
        StringBuffer phoneNumber = new StringBuffer("");
        if (isHasNames()) {
            for (int i = 0; i < strNames.length; i++) {
                String num = strNums[i];
                String name = strNames[i];
                // Only the last pair leaves out the semicolon after its number. With numbers 1,2,3
                // and names A,B the result is A;1;B;2;;3.
                if (i == strNames.length - 1) {
                    phoneNumber.append(name == null ? "" : name).append(";");
                    phoneNumber.append(num == null ? "" : num);
                } else {
                    phoneNumber.append(name == null ? "" : name).append(";");
                    phoneNumber.append(num == null ? "" : num).append(";");
                }
            }
        } else {
            // A null entry between other numbers leaves an empty field, as in 1;;3.
            for (int i = 0; i < strNums.length; i++) {
                String num = strNums[i];
                if (i == strNums.length - 1) {
                    phoneNumber.append(num == null ? "" : num).toString();
                } else {
                    phoneNumber.append(num == null ? "" : num).append(";");
                }
                LogUtil.e(" 响应：===获取字符串  " + i + "==" + strNums[i]);
            }
        }

        return phoneNumber.toString();
    }


    /**
     * Holds one row's views plus the watchers now attached to its two fields, so a rebind can
     * remove exactly those before adding new ones.
     */
    class ViewHolder {
        FrameLayout viewName1;
        FrameLayout viewNum1;
        EditText etName1;
        EditText etNum1;
        TextView tvNum1;
        TextView tvName1;
        TextWatcher numWatcher;
        TextWatcher nameWatcher;

        public ViewHolder(View convertView, int i) {
            viewName1 = convertView.findViewById(com.fennovel.schoolCare.R.id.viewName1);
            viewNum1 = convertView.findViewById(R.id.viewNum1);
            etName1 = convertView.findViewById(com.fennovel.schoolCare.R.id.etName1);
            etNum1 = convertView.findViewById(com.fennovel.schoolCare.R.id.etNum1);
            tvNum1 = convertView.findViewById(com.fennovel.schoolCare.R.id.tvNum1);
            tvName1 = convertView.findViewById(com.fennovel.schoolCare.R.id.tvName1);
        }
    }
}
