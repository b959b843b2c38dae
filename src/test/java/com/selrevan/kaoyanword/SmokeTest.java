package com.selrevan.kaoyanword;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void screens() throws Exception {
        Robolectric.buildActivity(SplanActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        String[] links = {"csjword://wordlist", "csjword://ceshi", "csjword://zhongyinceshi", "csjword://cuoti", "csjword://spelltest?type=ALL",
            "csjword://commonlist?list_type=5", "csjword://commonlist?list_type=1", "csjword://dslist", "csjword://index", "csjword://commongird?list_type=1",
            "csjword://tuchao", "csjword://setting", "csjword://product", "csjword://reward", "csjword://shengcitest", "csjword://browser?url=http://x.example/"};
        Class<?>[] cls = {WordListActivity.class, CeShiActivity.class, ZhongyinCeShiActivity.class, CuotiActivity.class, SpellTestActivity.class,
            CommonListActivity.class, CommonListActivity.class, DSListActivity.class, IndexActivity.class, CommonGirdViewActivity.class,
            YiJianFanKuiActivityNew.class, SettingActivity.class, ProductActivity.class, RewardActivity.class, CuotiActivity.class, WordWebViewActivity.class};
        for (int i = 0; i < links.length; i++) {
            System.out.println("OPEN " + links[i]);
            Robolectric.buildActivity((Class<Activity>) cls[i], new Intent(Intent.ACTION_VIEW, Uri.parse(links[i]))).setup();
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
        }
    }
}
