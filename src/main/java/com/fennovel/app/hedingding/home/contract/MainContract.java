/*
 * Empty MVP contract for the main screen; its View only inherits BaseView.
 */
package com.fennovel.app.hedingding.home.contract;

import com.fennovel.app.hedingding.base.BaseView;

public interface MainContract {

    interface Model {


    }

    interface View extends BaseView {

    }

    interface Presenter {

    }
}
