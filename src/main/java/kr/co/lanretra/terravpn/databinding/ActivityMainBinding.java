/*
 * Binds the main layout, whose root is a DrawerLayout, to public final fields. These cover the
 * main screen's header, four menu entries, the selected-server tab, the connect tab, the guide
 * overlay, and the drawer's account, consulting and navigation rows. All lookups happen once in
 * the constructor under the root view. The data binding callbacks are empty, so the class only
 * hands out typed views.
 */
package kr.co.lanretra.terravpn.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.util.PinView;

/** Hand-written binding for layout/activity_main.xml (no data binding compiler here): public final fields found by id. */
public final class ActivityMainBinding extends ViewDataBinding {
    /**
     * Holds the root itself rather than a looked-up child.
     */
    public final DrawerLayout mainDrawerLayout;
    /**
     * Typed as the util PinView, so callers can use its own methods without a cast.
     */
    public final PinView testImage;
    public final View mainBaseColorView;
    public final TextView mainPaymentBtn;
    public final FrameLayout mainDrawerBtn;
    public final TextView mainAlarmCount;
    /**
     * Each menu entry is a LinearLayout with a separate TextView for its label, so the clickable
     * view and the text live on different fields. The consulting rows below are split the same
     * way.
     */
    public final LinearLayout mainMenu01;
    public final TextView mainMenu01Text;
    public final LinearLayout mainMenu02;
    public final TextView mainMenu02Text;
    public final LinearLayout mainMenu03;
    public final TextView mainMenu03Text;
    public final LinearLayout mainMenu04;
    public final TextView mainMenu04Text;
    /**
     * The server tab holds a select prompt plus a selected-server block with an image, the country
     * and two IP lines.
     */
    public final LinearLayout mainServerlistTab;
    public final TextView mainServerlistSelectTab;
    public final LinearLayout mainServerlistSelectedTab;
    public final ImageView mainServerlistSelectedImage;
    public final TextView mainServerlistSelectedCountry;
    public final TextView mainServerlistSelectedIp;
    public final TextView mainServerlistSelectedIpSub;
    /**
     * The connect tab pairs a clickable LinearLayout with an image, a status text and a time text.
     */
    public final LinearLayout mainConnecttabBtn;
    public final ImageView mainConnecttabImage;
    public final TextView mainConnecttabStatus;
    public final TextView mainConnecttabTime;
    public final FrameLayout mainGuideLayout;
    /**
     * The fields from here down are drawer views. They are found under the same root because the
     * drawer content sits inside the DrawerLayout.
     */
    public final LinearLayout drawerMyinfoTab;
    public final TextView drawerMyinfoEmail;
    public final TextView drawerMyinfoBoucher;
    public final LinearLayout drawerConsultingKakao;
    public final TextView mainDrawerKakaoText;
    public final LinearLayout drawerConsultingWechat;
    public final TextView mainDrawerWechatText;
    public final LinearLayout drawerConsultingChat;
    public final TextView mainDrawerChatText;
    public final TextView drawerDeviceTab;
    public final TextView drawerChinapassTab;
    public final TextView drawerNoticeTab;
    public final TextView drawerFaqTab;
    public final TextView drawerContactTab;
    public final TextView drawerSettingTab;

    public ActivityMainBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        // The cast requires activity_main's root element to be a DrawerLayout; any other root
        // throws ClassCastException when the binding is built.
        mainDrawerLayout = (DrawerLayout) root;
        // findViewById searches the whole tree below the root, drawer included, and yields null
        // for an id the layout lacks.
        testImage = root.findViewById(R.id.test_image);
        mainBaseColorView = root.findViewById(R.id.main_base_color_view);
        mainPaymentBtn = root.findViewById(R.id.main_payment_btn);
        mainDrawerBtn = root.findViewById(R.id.main_drawer_btn);
        mainAlarmCount = root.findViewById(R.id.main_alarm_count);
        mainMenu01 = root.findViewById(R.id.main_menu_01);
        mainMenu01Text = root.findViewById(R.id.main_menu_01_text);
        mainMenu02 = root.findViewById(R.id.main_menu_02);
        mainMenu02Text = root.findViewById(R.id.main_menu_02_text);
        mainMenu03 = root.findViewById(R.id.main_menu_03);
        mainMenu03Text = root.findViewById(R.id.main_menu_03_text);
        mainMenu04 = root.findViewById(R.id.main_menu_04);
        mainMenu04Text = root.findViewById(R.id.main_menu_04_text);
        mainServerlistTab = root.findViewById(R.id.main_serverlist_tab);
        mainServerlistSelectTab = root.findViewById(R.id.main_serverlist_select_tab);
        mainServerlistSelectedTab = root.findViewById(R.id.main_serverlist_selected_tab);
        mainServerlistSelectedImage = root.findViewById(R.id.main_serverlist_selected_image);
        mainServerlistSelectedCountry = root.findViewById(R.id.main_serverlist_selected_country);
        mainServerlistSelectedIp = root.findViewById(R.id.main_serverlist_selected_ip);
        mainServerlistSelectedIpSub = root.findViewById(R.id.main_serverlist_selected_ip_sub);
        mainConnecttabBtn = root.findViewById(R.id.main_connecttab_btn);
        mainConnecttabImage = root.findViewById(R.id.main_connecttab_image);
        mainConnecttabStatus = root.findViewById(R.id.main_connecttab_status);
        mainConnecttabTime = root.findViewById(R.id.main_connecttab_time);
        mainGuideLayout = root.findViewById(R.id.main_guide_layout);
        drawerMyinfoTab = root.findViewById(R.id.drawer_myinfo_tab);
        drawerMyinfoEmail = root.findViewById(R.id.drawer_myinfo_email);
        drawerMyinfoBoucher = root.findViewById(R.id.drawer_myinfo_boucher);
        drawerConsultingKakao = root.findViewById(R.id.drawer_consulting_kakao);
        mainDrawerKakaoText = root.findViewById(R.id.main_drawer_kakao_text);
        drawerConsultingWechat = root.findViewById(R.id.drawer_consulting_wechat);
        mainDrawerWechatText = root.findViewById(R.id.main_drawer_wechat_text);
        drawerConsultingChat = root.findViewById(R.id.drawer_consulting_chat);
        mainDrawerChatText = root.findViewById(R.id.main_drawer_chat_text);
        drawerDeviceTab = root.findViewById(R.id.drawer_device_tab);
        drawerChinapassTab = root.findViewById(R.id.drawer_chinapass_tab);
        drawerNoticeTab = root.findViewById(R.id.drawer_notice_tab);
        drawerFaqTab = root.findViewById(R.id.drawer_faq_tab);
        drawerContactTab = root.findViewById(R.id.drawer_contact_tab);
        drawerSettingTab = root.findViewById(R.id.drawer_setting_tab);
        // Registers this binding on the root so DataBindingUtil.getBinding can return it.
        setRootTag(root);
    }

    /**
     * No-op callbacks: nothing is bound from variables, and setVariable returning false means
     * every variable id is refused.
     */
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
