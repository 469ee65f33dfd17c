/*
 * Holds one instruction as a serializable data bean: an id, a type number, a name, content and
 * explanatory text, plus a nested grouping of its parameters. The grouping splits the parameters
 * into three lists (name, number and other), each backed by its own bean class with the same seven
 * fields. Every member is a plain field reached through a getter and setter. Nothing here
 * validates values, fills in defaults beyond Java's, or requires calls in any order.
 */
package com.fennovel.app.hedingding.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class members. Adding,
 * removing or retyping a member changes it, and earlier serialized instances then fail to
 * deserialize with InvalidClassException.
 */
public class InstructionDetail implements Serializable {

    /**
     * This field must hold a Serializable type, because serializing this bean also writes the
     * grouping; a non-transient field that is not serializable would throw
     * NotSerializableException. It stays null until set.
     */
    private CommandParamGroupingVoBean commandParamGroupingVo;

    public CommandParamGroupingVoBean getCommandParamGroupingVo() {
        return commandParamGroupingVo;
    }

    public void setCommandParamGroupingVo(CommandParamGroupingVoBean commandParamGroupingVo) {
        this.commandParamGroupingVo = commandParamGroupingVo;
    }

    /**
     * Java gives these ints a default of 0 when they are never set, so an unset id reads as 0; the
     * String fields below default to null.
     */
    private int instType;
    private int instructionId;
    private String orderContent;
    private String orderExplain;
    private String orderName;

    public int getInstType() {
        return instType;
    }

    public void setInstType(int instType) {
        this.instType = instType;
    }

    public int getInstructionId() {
        return instructionId;
    }

    public void setInstructionId(int instructionId) {
        this.instructionId = instructionId;
    }

    public String getOrderContent() {
        return orderContent;
    }

    public void setOrderContent(String orderContent) {
        this.orderContent = orderContent;
    }

    public String getOrderExplain() {
        return orderExplain;
    }

    public void setOrderExplain(String orderExplain) {
        this.orderExplain = orderExplain;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    /**
     * Lists that were never set stay null. Nothing in this class keeps them non-empty or free of
     * duplicates, or stops the same parameter from appearing in more than one list.
     */
    public static class CommandParamGroupingVoBean implements Serializable {
        private ArrayList<NameParamsBean> nameParams;

        /**
         * Returns the stored list itself, not a copy, so adding or removing elements through it
         * changes this bean.
         */
        public ArrayList<NameParamsBean> getNameParams() {
            return nameParams;
        }

        /**
         * Stores the caller's list by reference, so the caller's later changes to that list show
         * up here too.
         */
        public void setNameParams(ArrayList<NameParamsBean> nameParams) {
            this.nameParams = nameParams;
        }

        public ArrayList<NumberParamsBean> getNumberParams() {
            return numberParams;
        }

        public void setNumberParams(ArrayList<NumberParamsBean> numberParams) {
            this.numberParams = numberParams;
        }

        public ArrayList<OtherParamsBean> getOtherParams() {
            return otherParams;
        }

        public void setOtherParams(ArrayList<OtherParamsBean> otherParams) {
            this.otherParams = otherParams;
        }

        /**
         * ArrayList is Serializable and all three element classes implement Serializable, so the
         * whole grouping is written out along with its parent.
         */
        private ArrayList<NumberParamsBean> numberParams;
        private ArrayList<OtherParamsBean> otherParams;


        /**
         * This class has the same seven fields as the number and other beans but is a distinct
         * type. A NameParamsBean cannot go into those lists, and a field added here is not carried
         * over to them.
         */
        public static class NameParamsBean implements Serializable  {
            private String defaultVal;
            /**
             * paramId reads 0 when never set, while every String field here reads null; callers
             * must check for null before parsing paramVals or defaultVal.
             */
            private int paramId;
            private String paramMsg;
            private String paramName;
            private String paramType;
            private String paramVals;

            public String getParamRecord() {
                return paramRecord;
            }

            public void setParamRecord(String paramRecord) {
                this.paramRecord = paramRecord;
            }

            /**
             * This field is declared after its accessors; in Java, where a field is declared in
             * the class does not change how it behaves.
             */
            private String paramRecord;

            public String getDefaultVal() {
                return defaultVal;
            }

            public void setDefaultVal(String defaultVal) {
                this.defaultVal = defaultVal;
            }

            public int getParamId() {
                return paramId;
            }

            public void setParamId(int paramId) {
                this.paramId = paramId;
            }

            public String getParamMsg() {
                return paramMsg;
            }

            public void setParamMsg(String paramMsg) {
                this.paramMsg = paramMsg;
            }

            public String getParamName() {
                return paramName;
            }

            public void setParamName(String paramName) {
                this.paramName = paramName;
            }

            public String getParamType() {
                return paramType;
            }

            public void setParamType(String paramType) {
                this.paramType = paramType;
            }

            public String getParamVals() {
                return paramVals;
            }

            public void setParamVals(String paramVals) {
                this.paramVals = paramVals;
            }
        }

        /**
         * This class mirrors NameParamsBean field for field but is a separate type. Moving a
         * parameter between lists means copying each field by hand.
         */
        public static class OtherParamsBean implements Serializable  {
            private String defaultVal;
            private int paramId;
            private String paramMsg;
            private String paramName;
            private String paramType;
            private String paramVals;

            public String getParamRecord() {
                return paramRecord;
            }

            public void setParamRecord(String paramRecord) {
                this.paramRecord = paramRecord;
            }

            private String paramRecord;

            public String getDefaultVal() {
                return defaultVal;
            }

            public void setDefaultVal(String defaultVal) {
                this.defaultVal = defaultVal;
            }

            public int getParamId() {
                return paramId;
            }

            public void setParamId(int paramId) {
                this.paramId = paramId;
            }

            public String getParamMsg() {
                return paramMsg;
            }

            public void setParamMsg(String paramMsg) {
                this.paramMsg = paramMsg;
            }

            public String getParamName() {
                return paramName;
            }

            public void setParamName(String paramName) {
                this.paramName = paramName;
            }

            public String getParamType() {
                return paramType;
            }

            public void setParamType(String paramType) {
                this.paramType = paramType;
            }

            public String getParamVals() {
                return paramVals;
            }

            public void setParamVals(String paramVals) {
                this.paramVals = paramVals;
            }
        }

        /**
         * This class has the same seven fields again, with all of them declared at the top; its
         * getters and setters behave just like those of the other two beans.
         */
        public static class NumberParamsBean implements Serializable  {
            private String defaultVal;
            private int paramId;
            private String paramMsg;
            private String paramName;
            private String paramType;
            private String paramVals;
            private String paramRecord;

            public String getParamName() {
                return paramName;
            }

            public void setParamName(String paramName) {
                this.paramName = paramName;
            }

            public String getParamRecord() {
                return paramRecord;
            }

            public void setParamRecord(String paramRecord) {
                this.paramRecord = paramRecord;
            }

            public String getDefaultVal() {
                return defaultVal;
            }

            public void setDefaultVal(String defaultVal) {
                this.defaultVal = defaultVal;
            }

            public int getParamId() {
                return paramId;
            }

            public void setParamId(int paramId) {
                this.paramId = paramId;
            }

            public String getParamMsg() {
                return paramMsg;
            }

            public void setParamMsg(String paramMsg) {
                this.paramMsg = paramMsg;
            }

            public String getParamType() {
                return paramType;
            }

            public void setParamType(String paramType) {
                this.paramType = paramType;
            }

            public String getParamVals() {
                return paramVals;
            }

            public void setParamVals(String paramVals) {
                this.paramVals = paramVals;
            }
        }
    }
}
