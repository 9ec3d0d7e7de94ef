package kr.co.lanretra.terravpn.act;

import kr.co.lanretra.terravpn.R;

/** How to use the VPN from China. */
public class ChinapassAct extends PageAct {

    @Override
    protected int titleText() { return R.string.chinapass_title; }

    @Override
    protected int contentText() { return R.string.chinapass_content; }
}
