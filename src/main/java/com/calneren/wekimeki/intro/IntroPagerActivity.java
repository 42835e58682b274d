/*
 * Shows an intro pager with one IntroViewFragment page per entry in mIntroItems, and a circle
 * indicator bound to the pager. tempData must fill mIntroItems before the adapter is set, because
 * getItem and getCount read that list. The start button records in shared preferences that the
 * intro was shown. It then opens MainActivity and finishes this activity, so Back does not return
 * to the intro.
 */
package com.calneren.wekimeki.intro;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.calneren.wekimeki.MainActivity;
import com.calneren.wekimeki.R;
import com.calneren.wekimeki.manager.ManagerShared;
import com.calneren.wekimeki.model.IntroItem;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class IntroPagerActivity extends AppCompatActivity {
    private static final String TAG = "IntroPagerActivity";

    private ArrayList<Object> mIntroItems;
    private ViewPager mViewPager;
    private CirclePageIndicator mCirclePageIndicator;
    private Button mStartButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_intro_pager);

        tempData();

        mViewPager = findViewById(R.id.pager);
        FragmentManager fm = getFragmentManager();
        // FragmentStatePagerAdapter destroys fragments that leave the screen and keeps only their
        // saved state. getItem builds a new fragment whenever a page is needed again.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                // The list is typed as Object, so every element must be an IntroItem or this cast
                // throws ClassCastException.
                IntroItem introItem = (IntroItem) mIntroItems.get(position);

                return IntroViewFragment.newInstance(introItem);
            }

            @Override
            public int getCount() {
                return mIntroItems.size();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mCirclePageIndicator = findViewById(R.id.pageIndicator);
        // The indicator reads the page count from the pager's adapter, so the adapter has to be
        // set before this call.
        mCirclePageIndicator.setViewPager(mViewPager);

        // With snapping on, the indicator jumps to a page only once it is selected, rather than
        // sliding along during a drag.
        mCirclePageIndicator.setSnap(true);


        mStartButton = findViewById(R.id.start_button);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 쉐어 프리퍼런스 값으로 인트로 봤음 값을 업데이트해줌
                ManagerShared.setShownIntro(getApplicationContext(), true);

                Intent intent = new Intent(IntroPagerActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // Finishing removes the intro from the back stack after MainActivity is started.
                finish();
            }
        });
    }
    /**
     * Fills the pager with two fixed pages, each an image resource, a title and a subtitle. A "\n"
     * in a subtitle breaks it onto two lines.
     */
    public void tempData() {
        ArrayList<Object> items = new ArrayList<Object>();
        items.add(new IntroItem(R.drawable.intro_1, "트와이스 동영상이 설렘으로 찾아온다", "Push 알림으로 중요도가 높은\n트와이스 영상이 나오면 바로 알려드려요(회원가입 필요)"));
        items.add(new IntroItem(R.drawable.intro_2, "지금 가장 핫한 트와이스 영상을 한눈에 보자", "영상을 보시고 추천버튼을 누르시면 인기영상에 등록되어 더 많은 원스분들과 즐길 수 있어요"));


        mIntroItems = items;
    }
}
