package kr.co.lanretra.terravpn.act;

import kr.co.lanretra.terravpn.R;

/** Find password: how to get a new password. */
public class FindPwAct extends PageAct {

    @Override
    protected int titleText() { return R.string.findpw_title; }

    @Override
    protected int contentText() { return R.string.findpw_content; }
}
