/*
 * Backs a list of SOS number rows, each with an editable number and, when name params exist, an
 * editable name, all read from the first InstructionDetail's command param grouping. The
 * constructor sizes per-row arrays from the number param count and sets hasNames, and getCount
 * reports that same count. getView binds a reused row to position i and attaches new text watchers
 * that write typed text back into that row's param records. getPhoneNumber later joins those
 * records into one semicolon-separated string. The adapter keeps the caller's list by reference,
 * so these edits change the caller's param objects.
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

public class SoSNumberSettingBaseAdapter extends BaseAdapter {
    private List<InstructionDetail> instructionDetails;
    private Context contex;
    /**
     * Set only in the constructor, and true when the first detail has at least one name param; it
     * decides whether getPhoneNumber emits name and number pairs or numbers alone.
     */
    private boolean hasNames;
    private FrameLayout[] viewNames;
    private FrameLayout[] viewNums;
    private EditText[] etNames;
    private EditText[] etNums;
    private TextView[] tvNames;
    private TextView[] tvNums;
    /**
     * One slot per number param, filled by the watchers with the latest typed text; getPhoneNumber
     * takes its row count from their length but reads the param records, not these values.
     */
    private String[] strNames;
    private String[] strNums;
    private Map<String, String> mapNames = new HashMap<>();
    private Map<String, String> mapNums = new HashMap<>();
    private boolean isFirstIn = false;

    public SoSNumberSettingBaseAdapter(final List<InstructionDetail> instructionDetails, Context contex) {
        super();
        this.instructionDetails = instructionDetails;
        this.contex = contex;

        // The arrays are built only when the first detail, its grouping and its number list all
        // exist; otherwise they stay null and getCount returns 0, so no row is ever bound.
        if (instructionDetails != null && instructionDetails.size() > 0 && instructionDetails.get(0) != null && instructionDetails.get(0).getCommandParamGroupingVo() != null && instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams() != null) {
            if (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams() != null && instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().size() > 0) {
                hasNames = true;
            }
            // Every array, the name ones included, is sized by the number param count, so row i
            // uses the same slot in each; with 3 number params, strNames and strNums both have
            // length 3.
            viewNames = new FrameLayout[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];
            viewNums = new FrameLayout[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];

            etNames = new EditText[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];
            etNums = new EditText[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];

            tvNames = new TextView[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];
            tvNums = new TextView[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];
            strNames = new String[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];
            strNums = new String[instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size()];

        }

    }

    public boolean isHasNames() {
        return hasNames;
    }

    @Override
    public int getCount() {
        // The row count is the number of number params of the first detail, or 0 when any link in
        // that chain is null; name params never add rows.
        return (instructionDetails != null && instructionDetails.size() > 0 && instructionDetails.get(0) != null && instructionDetails.get(0).getCommandParamGroupingVo() != null && instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams() != null) ? instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The position itself is the item, boxed as an Integer, and getItemId returns the same
        // value as the id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates the row layout and stores its holder as the view's tag; a reused row
        // gets its holder back from that tag, still carrying the views and watchers of the row it
        // showed last.
        if (convertView == null) {
            convertView = LayoutInflater.from(contex).inflate(R.layout.item_sos_number_setting_common, null);
            holder = new ViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final int i = position;
        // The tag names the row the field now shows, for example "etName2" for position 2; the
        // watchers compare against it before they write anything.
        holder.etName1.setTag("etName" + i);
        if (holder.numWatcher != null) {
            holder.etNum1.removeTextChangedListener(holder.numWatcher);
        }
        if (holder.nameWatcher != null) {
            holder.etName1.removeTextChangedListener(holder.nameWatcher);
        }
        if (instructionDetails != null && instructionDetails.size() > 0 && instructionDetails.get(0) != null && instructionDetails.get(0).getCommandParamGroupingVo() != null && instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams() != null) {
            // The name column is shown only when name params exist, and the name at index i is
            // read, so the name list needs an entry for every number row.
            if (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams() != null && instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().size() != 0) {
                if (holder.etName1.getTag().equals("etName" + i)) {
                    holder.etName1.setText((instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i)).getParamRecord() == null ? "" : (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i)).getParamRecord());
                } else {
                    holder.etName1.setText("");
                }
                holder.viewName1.setVisibility(View.VISIBLE);
                holder.tvName1.setText((instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i)).getParamName() == null ? "" : (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i)).getParamName());
            } else {
                holder.viewName1.setVisibility(View.GONE);
            }
            // The label comes from the param name and the field from the stored record, and a null
            // in either is shown as empty text.
            holder.tvNum1.setText((instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).getParamName() == null ? "" : (instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).getParamName());
            holder.etNum1.setTag("etNum" + i);
            if (holder.etNum1.getTag().equals("etNum" + i)) {
                holder.etNum1.setText((instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).getParamRecord() == null ? "" : (instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).getParamRecord());
            } else {
                holder.etNum1.setText("");
            }
            // Each watcher captures this holder and row index i. Because the holder's views are
            // reused, the previous row's watchers are removed above before the fields are refilled.
            final ViewHolder finalHolder = holder;
            holder.numWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // isFirstIn is one flag for the whole adapter, shared by every number and name
                    // watcher. It starts false, so no afterTextChanged is dropped and every change
                    // is recorded.
                    if (isFirstIn) {
                        isFirstIn = false;
                    } else {
                        // only the watcher matching the current tag records
                        if (finalHolder.etNum1.getTag().equals("etNum" + i)) {
                            // The param record is what getView reloads into the field on the next
                            // bind and what getPhoneNumber sends, so a prefilled row nobody retyped
                            // goes out as it shows.
                            strNums[i] = s.toString();
                            (instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).setParamRecord(s.toString());
                            LogUtil.e(" 响应：===字符串改变  " + s.toString());
                        }
                    }

                }
            };
            // The watcher is attached only after the setText calls above, so loading the stored
            // text does not trigger it; only later edits reach the record.
            holder.etNum1.addTextChangedListener(holder.numWatcher);
            // This watcher mirrors the number watcher but writes to strNames[i] and to the name
            // param at index i.
            holder.nameWatcher = new TextWatcher() {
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
                    } else {
                        if (finalHolder.etName1.getTag().equals("etName" + i)) {
                            strNames[i] = s.toString();
                            (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i)).setParamRecord(s.toString());
                            LogUtil.e(" 响应：===字符串改变  " + s.toString());
                        }
                    }

                }
            };
            holder.etName1.addTextChangedListener(holder.nameWatcher);

        }

        return convertView;
    }

    /**
     * Joins all rows into one string with ';' between values. With names, each row adds its name
     * and then its number, so names A, B with numbers 1, 2 give "A;1;B;2". Without names, only
     * numbers are added, so 1, null, 3 give "1;;3". Null records become empty text. The loop
     * length comes from the arrays built in the constructor, so this method needs the same
     * first-detail data that made getCount non-zero.
     */
    public String getPhoneNumber() {
        StringBuffer buffer = new StringBuffer("");
        if (isHasNames()) {
            for (int i = 0; i < strNames.length; i++) {
                String strNum = (instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).getParamRecord();
                String strName = (instructionDetails.get(0).getCommandParamGroupingVo().getNameParams().get(i)).getParamRecord();
                // The last row leaves off the trailing separator, while every earlier value ends
                // with ';'.
                if (i == strNames.length - 1) {
                    buffer.append((strName == null ? "" : strName) + ";");
                    buffer.append((strNum == null ? "" : strNum));
                } else {
                    buffer.append((strName == null ? "" : strName) + ";");
                    buffer.append((strNum == null ? "" : strNum) + ";");
                }
            }
        } else {
            for (int i = 0; i < strNums.length; i++) {
                String strNum = (instructionDetails.get(0).getCommandParamGroupingVo().getNumberParams().get(i)).getParamRecord();
                if (i == strNums.length - 1) {
                    buffer.append((strNum == null ? "" : strNum));
                } else {
                    buffer.append((strNum == null ? "" : strNum) + ";");
                }
                LogUtil.e(" 响应：===获取字符串  " + i + "==" + strNum);

            }
        }


        return buffer.toString();
    }

    /**
     * Caches the views of one inflated row and the two watchers currently attached to its fields,
     * so getView can detach them before it binds the row to another position.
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

        /**
         * Looks up the six views by id in the inflated row; the watcher fields stay null until the
         * first getView bind.
         */
        public ViewHolder(View convertView, final int position) {

            viewName1 = (FrameLayout) convertView.findViewById(R.id.viewName1);

            viewNum1 = (FrameLayout) convertView.findViewById(R.id.viewNum1);

            etName1 = (EditText) convertView.findViewById(R.id.etName1);

            etNum1 = (EditText) convertView.findViewById(R.id.etNum1);

            tvNum1 = (TextView) convertView.findViewById(R.id.tvNum1);

            tvName1 = (TextView) convertView.findViewById(R.id.tvName1);

        }
    }

}
