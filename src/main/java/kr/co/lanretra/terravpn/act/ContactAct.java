/*
 * Support contact screen: PageAct's text page filled with the contact title and content strings.
 */
package kr.co.lanretra.terravpn.act;

import kr.co.lanretra.terravpn.R;

/** How to reach support. */
public class ContactAct extends PageAct {

    @Override
    protected int titleText() { return R.string.contact_title; }

    @Override
    protected int contentText() { return R.string.contact_content; }
}
