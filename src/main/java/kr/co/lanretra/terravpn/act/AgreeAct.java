package kr.co.lanretra.terravpn.act;

import kr.co.lanretra.terravpn.R;

/** Join: the terms of use and how to sign up. */
public class AgreeAct extends PageAct {

    @Override
    protected int titleText() { return R.string.agree_title; }

    @Override
    protected int contentText() { return R.string.agree_content; }
}
