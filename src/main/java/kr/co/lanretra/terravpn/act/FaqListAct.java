/*
 * Gives the PageAct base the string resources for the FAQ page's title and body text.
 */
package kr.co.lanretra.terravpn.act;

import kr.co.lanretra.terravpn.R;

/** Frequently asked questions. */
public class FaqListAct extends PageAct {

    @Override
    protected int titleText() { return R.string.faq_title; }

    @Override
    protected int contentText() { return R.string.faq_content; }
}
