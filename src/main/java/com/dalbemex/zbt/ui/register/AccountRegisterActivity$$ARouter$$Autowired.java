/*
 * Copies launch extras into the annotated fields of AccountRegisterActivity: inject casts the
 * target, then reads countryCode, account, registerType and code from its intent as strings, each
 * under a key that matches the field name.
 */
package com.dalbemex.zbt.ui.register;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AccountRegisterActivity$$ARouter$$Autowired implements ISyringe {

    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // Any other target type makes this cast throw ClassCastException.
        AccountRegisterActivity substitute = (AccountRegisterActivity) target;
        substitute.countryCode = substitute.getIntent().getStringExtra("countryCode");
        substitute.account = substitute.getIntent().getStringExtra("account");
        substitute.registerType = substitute.getIntent().getStringExtra("registerType");
        substitute.code = substitute.getIntent().getStringExtra("code");
    }

}
