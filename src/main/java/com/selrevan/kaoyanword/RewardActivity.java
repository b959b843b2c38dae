/*
 * Lets the user pay through BillingService for the product "remove_ads" and records a paid result.
 * The button starts the purchase. The billing listener forwards the paid flag to onPurchaseResult,
 * which stores "reward_paid" as "1" and thanks the user, or only shows a toast when payment did
 * not complete. applyTheme colors the text, the button and the background from ThemeManager.
 */
package com.selrevan.kaoyanword;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.billingstub.BillingService;

import unnamed.PrefUtil;
import unnamed.ThemeManager;
import unnamed.ToastUtil;

/**
 * csjword://reward: 打赏 buys the ad removal through the billing service; a paid answer turns the
 * ad switches off, an unpaid one leaves them on.
 */
public class RewardActivity extends BaseActivity {

    private TextView textView;
    private TextView rewardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_lay);
        textView = (TextView) findViewById(R.id.reward_text);
        rewardButton = (TextView) findViewById(R.id.reward_btn);
        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product id "remove_ads" is passed to the billing call; the outcome comes
                // back later through the Listener, not as a return value.
                BillingService.purchase(RewardActivity.this, "remove_ads", new BillingService.Listener() {
                    @Override
                    public void onResult(boolean paid) {
                        onPurchaseResult(paid);
                    }
                });
            }
        });
        initToolbar();
        setTitleText("打赏去广告");
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        findViewById(R.id.reward_bg).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
        textView.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
        rewardButton.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));
        // The button background is the themed icon_index drawable, the same one
        // SentenceDetailActivity uses for its buttons.
        rewardButton.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index));
    }

    /**
     * Only a paid result writes the preference. An unpaid one changes nothing stored, so an
     * earlier "1" stays as it was.
     */
    private void onPurchaseResult(boolean paid) {
        if (paid) {
            PrefUtil.putString("reward_paid", "1");
            ToastUtil.show(this, "感谢打赏，广告已关闭");
        } else {
            ToastUtil.show(this, "未完成支付，广告保留");
        }
    }
}
