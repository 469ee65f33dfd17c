package com.fennovel.app.entitys;

import java.util.List;

/**
 * The instructions of one V50 type with their parameters; paramVals is a ";"-separated list
 * (e.g. the vehicle series to choose from).
 */
public class V50Chexi {
    private List<InstructionAndParamsBean> instructionAndParams;

    public List<InstructionAndParamsBean> getInstructionAndParams() {
        return instructionAndParams;
    }

    public static class InstructionAndParamsBean {
        private List<ParamListBean> paramList;

        public List<ParamListBean> getParamList() {
            return paramList;
        }
    }

    public static class ParamListBean {
        private String paramVals;

        public String getParamVals() {
            return paramVals;
        }
    }
}
