package com.talrelix.moneyball.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;

/**
 * The author-entry page MyFragment opens while the user has fewer than 10 articles: what an author may do and how
 * far the user is from applying (ApplyActivity opens instead from 10 articles on).
 */
public class AuthorEnterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_enter);
        if (GoldenBallApplication.userInfo != null) {
            ((TextView) findViewById(R.id.tv_article_num)).setText("你已发布 " + GoldenBallApplication.userInfo.getArticleNum()
                    + " 篇动态，还差 " + (10 - GoldenBallApplication.userInfo.getArticleNum()) + " 篇即可申请");
        }
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                animateExitBack();
            }
        };
        findViewById(R.id.img_back).setOnClickListener(close);
        findViewById(R.id.tv_know).setOnClickListener(close);
    }
}
