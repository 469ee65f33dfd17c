/*
 * Empty model for the login screen, with no data or behavior.
 */
package com.fennovel.app.hedingding.regist.model;

import com.fennovel.app.hedingding.regist.contract.RegistContract;

public class RegistModel implements RegistContract.Model {



    public RegistModel() {


    }

}
