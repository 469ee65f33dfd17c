/*
 * Shows a list of rows, each pairing a name picked from a dialog list with a typed number, and
 * writes every edit straight back into that row's NumberModel. bind wires up the number field's
 * watcher and the picker dialog. After editing, checkIsOk and getPhoneNumber read the same models:
 * the first finds a half-filled row, the second serializes all rows into one string.
 */
package com.fennovel.app.hedingding.adapter

import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.fennovel.app.R
import com.fennovel.app.hedingding.entity.InstructionDetail
import com.fennovel.app.utils.ViewUtils
import com.fennovel.app.views.recycler.BaseReAdapter
import com.fennovel.app.views.recycler.RecyclerHolder
import android.view.View
import android.widget.EditText
import android.widget.TextView

class FamilyNumberAdapter : BaseReAdapter<FamilyNumberAdapter.NumberModel>() {
    override val layoutId get() = R.layout.item_family_number

    override fun bind(holder: RecyclerHolder, item: NumberModel) {
        val root = holder.itemView
        root.apply {
            val otherParam = item.otherParam

            tvName1.text = otherParam.paramName
            etName1.text = otherParam.paramRecord ?: ""

            tvNum1.text = item.numberParam.paramName
            (etNum1.getTag(R.id.etNum1) as? TextWatcher)?.let { etNum1.removeTextChangedListener(it) }
            etNum1.setText(item.numberParam.paramRecord ?: "")
            // Moves the cursor to the end of the restored text.
            etNum1.setSelection(etNum1.length())
            // Only the row at position 0 takes focus when bound.
            if (holder.layoutPosition == 0) {
                etNum1.requestFocus()
            }
            val watcher = object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    item.numberParam.paramRecord = s.toString()
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            }
            etNum1.addTextChangedListener(watcher)
            // The watcher is kept as a tag keyed by the field's id so the next bind of this view
            // can find and remove it.
            etNum1.setTag(R.id.etNum1, watcher)

            viewName1.setOnClickListener {
                val array = getArray(otherParam.paramVals)
                val dialog = AlertDialog.Builder(it.context)
                        .setItems(array) { _, which: Int ->
                            if (which == 0) {
                                otherParam.paramRecord = ""
                            } else {
                                otherParam.paramRecord = array[which]
                            }
                            etName1.text = otherParam.paramRecord
                        }.show()
                // Limits the list dialog to two thirds of the screen height.
                ViewUtils.setDialogHeight(dialog, ViewUtils.getScreenHeight(it.context) * 2 / 3)
            }
        }
    }

    data class NumberModel(var numberParam: InstructionDetail.CommandParamGroupingVoBean.NumberParamsBean,
                           var otherParam: InstructionDetail.CommandParamGroupingVoBean.OtherParamsBean)

    /**
     * Splits the ";"-separated options; the first entry becomes the "please select" prompt,
     * the others keep the label before ":".
     */
    private fun getArray(org: String): Array<String?> {
        /**
         * Example: "x;Mom:1;Dad:2" gives ["请选择", "Mom", "Dad"]; the first entry's own text is
         * never used.
         */
        val params: Array<out String> = TextUtils.split(org, ";")
        var instruct: Array<String?> = arrayOfNulls(params.size)
        instruct.set(0, "请选择")
        for (index in 1 until params.size) {
            instruct.set(index, TextUtils.split(params[index], ":")[0])
        }
        return instruct
    }

    /**
     * Returns the prompt for the first row that has only one of name and number filled, or an
     * empty string when every row is either complete or fully blank.
     */
    fun checkIsOk(): String {
        for (i in 0 until itemCount) {
            val item = getItem(i)
            val number = item.numberParam.paramRecord ?: ""
            val name = item.otherParam.paramRecord ?: ""

            if (number.isNotEmpty() && name.isEmpty()) {
                return "请选择${item.otherParam.paramName}"
            }
            if (name.isNotEmpty() && number.isEmpty()) {
                return "请输入${item.numberParam.paramName}"
            }
        }
        return ""
    }

    /**
     * Joins each row as "name;number" with ";" between rows, blank rows included; e.g. rows (Mom,
     * 123) and (blank, blank) give "Mom;123;;".
     */
    fun getPhoneNumber(): String {
        var phones = StringBuffer("")
        for (i in 0 until itemCount) {
            val item = getItem(i)
            val number = item.numberParam.paramRecord ?: ""
            val name = item.otherParam.paramRecord ?: ""
            phones.append("$name;$number")
            if (i < getItemCount() - 1) {
                phones.append(";")
            }
        }

        return phones.toString()
    }
}

// The rows' views by id (item_family_number), as the layout's synthetic properties named them.
private val View.tvName1 get() = findViewById<TextView>(R.id.tvName1)
private val View.etName1 get() = findViewById<TextView>(R.id.etName1)
private val View.tvNum1 get() = findViewById<TextView>(R.id.tvNum1)
private val View.etNum1 get() = findViewById<EditText>(R.id.etNum1)
private val View.viewName1 get() = findViewById<View>(R.id.viewName1)
