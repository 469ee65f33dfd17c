/*
 * Placeholder model for the main screen, with no state or logic.
 */
package com.fennovel.app.hedingding.home.model;

import com.fennovel.app.hedingding.home.contract.MainContract;

public class MainModel implements MainContract.Model {



    public MainModel() {


    }

}
