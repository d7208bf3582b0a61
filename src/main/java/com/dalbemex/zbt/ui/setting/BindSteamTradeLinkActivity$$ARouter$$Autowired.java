/*
 * Copies the "steamLink" and "steamId" string extras of the target's launching intent into that
 * activity's public fields; the target must be a BindSteamTradeLinkActivity, or the cast throws
 * ClassCastException.
 */
package com.dalbemex.zbt.ui.setting;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Fills the @Autowired fields of {@link BindSteamTradeLinkActivity} from its intent extras.
 */
public class BindSteamTradeLinkActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        BindSteamTradeLinkActivity activity = (BindSteamTradeLinkActivity) target;
        // getStringExtra returns null when the extra is absent, so this can replace the field's
        // empty-string default with null.
        activity.steamLink = activity.getIntent().getStringExtra("steamLink");
        activity.steamId = activity.getIntent().getStringExtra("steamId");
    }
}
