// Stand-in for the maker's privacy-policy page: shows a short placeholder policy text, laid out as
// the agreement page is.
package com.dotools.privacy;

public class PrivacyPolicyActivity extends AgreementActivity {
    @Override
    protected String pageText() {
        return "隐私政策\n\n本页为替代页面：正式的隐私政策文本暂不可用，此处仅为占位内容。";
    }
}
