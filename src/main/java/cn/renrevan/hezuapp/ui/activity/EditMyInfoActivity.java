/*
 * Lets the logged-in user change one profile field per launch, and the field is chosen by an int
 * extra in the starting Intent. bindView fills the view fields first; initView then loads the
 * user, shows the one matching container, pre-fills it and hands the same mode and user to
 * bindListener, which wires Cancel and Save. Save queues an EditUserInfoJob carrying the new and
 * previous values, and the screen closes only when an EditUserInfoEvent arrives. School and job
 * pickers are built from local database lists at once, or after a GetTextListJob finishes and its
 * GetTextListEvent arrives. The list fields mirror the wheel adapters and are shared by the wheel
 * listeners and Save.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.customwheel.widget.OnWheelChangedListener;
import cn.renrevan.customwheel.widget.WheelView;
import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.EditUserInfoEvent;
import cn.renrevan.hezuapp.events.GetTextListEvent;
import cn.renrevan.hezuapp.jobs.EditUserInfoJob;
import cn.renrevan.hezuapp.jobs.GetTextListJob;
import cn.renrevan.hezuapp.logic.EditMyInfoLogic;
import cn.renrevan.hezuapp.logic.JobDBUtil;
import cn.renrevan.hezuapp.logic.SchoolDBUtil;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.adapter.CustomWheelTextAdapter;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.DateUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.ScreenUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.hezuapp.utilities.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * 该Activity负责编辑我的资料，包括更改昵称、签名、性别、年龄、职位、学校信息共六项功能。
 *
 * 该Activity拥有一个Bundle参数，使用key——KEY_EDIT_ATTR可读取该参数，该参数代表了本Activity要编辑的内容的
 * 类别。例：获取该参数代码如下：
 *          int editAttr = getIntent().getIntExtra("edit_attr", -1);
 */
public class EditMyInfoActivity extends HezuBaseActivity {

    public static final String KEY_EDIT_ATTR = "edit_attr";

    /**
     * These values also index the edit_my_info_titles string array and are passed unchanged to
     * EditUserInfoJob as the attribute being edited, so their numbering must stay in step with
     * both.
     */
    public static final int EDIT_ATTR_NAME = 0, EDIT_ATTR_SIGN = 1, EDIT_ATTR_SEX = 2, EDIT_ATTR_AGE = 3,
                            EDIT_ATTR_SCHOOL = 4, EDIT_ATTR_JOB = 5;

    /**
     * For a valid mode, initView leaves exactly one of these visible and hides the other five.
     */
    private LinearLayout mNameEditContainer, mSignEditContainer, mSexEditContainer, mAgeEditContainer,
                        mSchoolEditContainer, mJobEditContainer;

    private EditText mNameEdit, mSignEdit;

    /**
     * Tapping either row only moves the tick; nothing is saved until Save is pressed.
     */
    private LinearLayout mSexEditManLL, mSexEditWomanLL;

    private TextView mSignRemainLengthTxt;

    /**
     * The visibility of these two ticks is the only record of the chosen sex, and Save reads it
     * back to build the value it sends.
     */
    private ImageView mManTickImg, mWomanTickImg;

    private TextView mTopBarTitleTxt;

    private ImageButton mCancelBtn;

    private Button mSaveBtn;

    /**
     * Shows the age computed from the picked date, or "-" while no age is known; Save sends
     * nothing while it reads "-".
     */
    private TextView mAgeTxt;

    private DatePicker mAgeDatePicker;

    private WheelView mSchoolCityWheelView;

    private WheelView mSchoolNameWheelView;

    /**
     * Shows the current selection as "city-name", and is updated by the wheel listeners and
     * updateSchoolName.
     */
    private TextView mSchoolTxt;

    private WheelView mJobClassifyWheelView;

    private WheelView mJobNameWheelView;

    /**
     * Shows the current selection as "classify-job", and is updated by the job wheel listeners and
     * updateJobName.
     */
    private TextView mJobTxt;
    /**
     * 在编辑学校信息时，该成员变量代表当前所有有效地市的名称列表
     */
    private List<String> mSchoolCityList;
    /**
     * 在编辑学校信息时，该成员变量代表当前地市选中学校的名称列表
     */
    private List<String> mSchoolNameList;

    /**
     * Backs the classification wheel, so a wheel index is a position in this list; it stays null
     * until initJobPickerView runs, which Save checks before reading the wheels.
     */
    private List<String> mJobClassifyList;

    /**
     * Names for the currently selected classification; updateJobName replaces it whenever the
     * classification wheel moves.
     */
    private List<String> mJobNameList;
    /**
     * 该成员变量代表获取学校或职位信息列表Job的UUID
     */
    private String mGetTextRequestUUID;
    /**
     * 该成员变量代表编辑用户信息Job的UUID
     */
    private String mEditRequestUUID;

    /**
     * Inflates the layout that holds every view id looked up in bindView.
     */
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.activity_edit_my_info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the mode and the stored user, then configures only the matching editor; it relies on
     * bindView having already filled the view fields.
     */
    @Override
    protected void initView() {
        long id = SharedPreferencesUtil.getLastLoginUserId();
        User user = UserDBUtil.queryUserById(id);
        // Any value outside 0..5, including the -1 default, matches no case, so container
        // visibility and the title stay as the layout defines them.
        int editAttr = getIntent().getIntExtra(KEY_EDIT_ATTR, -1);
        String[] titles;
        titles = getResources().getStringArray(R.array.edit_my_info_titles);
        // An unknown mode matches no case but still reaches bindListener, so Cancel still works
        // and Save queues nothing.
        switch(editAttr) {
            case EDIT_ATTR_NAME:
                mNameEditContainer.setVisibility(View.VISIBLE);
                mSignEditContainer.setVisibility(View.GONE);
                mSexEditContainer.setVisibility(View.GONE);
                mAgeEditContainer.setVisibility(View.GONE);
                mSchoolEditContainer.setVisibility(View.GONE);
                mJobEditContainer.setVisibility(View.GONE);
                mTopBarTitleTxt.setText(titles[EDIT_ATTR_NAME]);
                mNameEdit.setText(StringUtil.fillInTheBlanks(user.getName()));
                break;
            case EDIT_ATTR_SIGN:
                mNameEditContainer.setVisibility(View.GONE);
                mSignEditContainer.setVisibility(View.VISIBLE);
                mSexEditContainer.setVisibility(View.GONE);
                mAgeEditContainer.setVisibility(View.GONE);
                mSchoolEditContainer.setVisibility(View.GONE);
                mJobEditContainer.setVisibility(View.GONE);
                mTopBarTitleTxt.setText(titles[EDIT_ATTR_SIGN]);
                mSignEdit.setText(StringUtil.fillInTheBlanks(user.getSign()));
                // The counter is seeded from the stored sign here, because the watcher is attached
                // only after the text has been set and so does not run for the initial value.
                initSignEditText(user.getSign());
                break;
            case EDIT_ATTR_SEX:
                mNameEditContainer.setVisibility(View.GONE);
                mSignEditContainer.setVisibility(View.GONE);
                mSexEditContainer.setVisibility(View.VISIBLE);
                mAgeEditContainer.setVisibility(View.GONE);
                mSchoolEditContainer.setVisibility(View.GONE);
                mJobEditContainer.setVisibility(View.GONE);
                mTopBarTitleTxt.setText(titles[EDIT_ATTR_SEX]);
                // With no stored sex both ticks are hidden, and Save then submits nothing until a
                // row is tapped.
                if(user.getSex() == null) {
                    mManTickImg.setVisibility(View.GONE);
                    mWomanTickImg.setVisibility(View.GONE);
                } else {
                    mManTickImg.setVisibility((user.getSex() == Constants.MAN) ? View.VISIBLE : View.GONE);
                    mWomanTickImg.setVisibility((user.getSex() == Constants.WOMAN) ? View.VISIBLE : View.GONE);
                }
                break;
            case EDIT_ATTR_AGE:
                mNameEditContainer.setVisibility(View.GONE);
                mSignEditContainer.setVisibility(View.GONE);
                mSexEditContainer.setVisibility(View.GONE);
                mAgeEditContainer.setVisibility(View.VISIBLE);
                mSchoolEditContainer.setVisibility(View.GONE);
                mJobEditContainer.setVisibility(View.GONE);
                mTopBarTitleTxt.setText(titles[EDIT_ATTR_AGE]);
                initDatePicker(user);
                break;
            case EDIT_ATTR_SCHOOL:
                mNameEditContainer.setVisibility(View.GONE);
                mSignEditContainer.setVisibility(View.GONE);
                mSexEditContainer.setVisibility(View.GONE);
                mAgeEditContainer.setVisibility(View.GONE);
                mSchoolEditContainer.setVisibility(View.VISIBLE);
                mJobEditContainer.setVisibility(View.GONE);
                mTopBarTitleTxt.setText(titles[EDIT_ATTR_SCHOOL]);
                // Either queues a background fetch and leaves the wheels empty until
                // onEventMainThread builds them, or builds them straight from local data; in the
                // first case the school lists stay null meanwhile.
                if(EditMyInfoLogic.shouldUpdateSchoolList()) {
                    mGetTextRequestUUID = UUID.randomUUID().toString();
                    getDefaultJobManager().addJobInBackground(new GetTextListJob(mGetTextRequestUUID, GetTextListJob.TEXT_TYPE_SCHOOL));
                } else {
                    initSchoolPickerView(user);
                }

                // The stored school text is shown whichever path was taken, even before the wheels
                // exist.
                if(!TextUtils.isEmpty(user.getSchool())) {
                    mSchoolTxt.setText(user.getSchool());
                }
                break;
            case EDIT_ATTR_JOB:
                mNameEditContainer.setVisibility(View.GONE);
                mSignEditContainer.setVisibility(View.GONE);
                mSexEditContainer.setVisibility(View.GONE);
                mAgeEditContainer.setVisibility(View.GONE);
                mSchoolEditContainer.setVisibility(View.GONE);
                mJobEditContainer.setVisibility(View.VISIBLE);
                mTopBarTitleTxt.setText(titles[EDIT_ATTR_JOB]);

                // Same two paths as the school case, using the job lists instead.
                if(EditMyInfoLogic.shouldUpdateJobList()) {
                    mGetTextRequestUUID = UUID.randomUUID().toString();
                    getDefaultJobManager().addJobInBackground(new GetTextListJob(mGetTextRequestUUID, GetTextListJob.TEXT_TYPE_JOB));
                } else {
                    initJobPickerView(user);
                }

                if(!TextUtils.isEmpty(user.getJob())) {
                    mJobTxt.setText(user.getJob());
                }
                break;
        }
        // The mode and user read here are captured by the listeners, so Save compares against the
        // values loaded at this moment.
        bindListener(editAttr, user);
    }

    /**
     * Wires the buttons for the mode chosen in initView; every branch of Save queues at most one
     * job and never closes the screen itself.
     */
    private void bindListener(final int editAttr, final User user) {
        mCancelBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only the two text modes hide the soft keyboard before closing; the job mode and
                // unknown modes match no case and just finish.
                switch (editAttr) {
                    case EDIT_ATTR_NAME:
                        ScreenUtil.hideKeyboard(EditMyInfoActivity.this, mNameEdit);
                        break;
                    case EDIT_ATTR_SIGN:
                        ScreenUtil.hideKeyboard(EditMyInfoActivity.this, mSignEdit);
                        break;
                    case EDIT_ATTR_SEX:
                        //do nothing
                        break;
                    case EDIT_ATTR_AGE:
                        //do nothing
                        break;
                    case EDIT_ATTR_SCHOOL:
                        //do nothing
                        break;
                }
                finish();
            }
        });
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A state of -1 shows the network error toast and returns before a request id is
                // made or any job is queued.
                if(getNetWorkState() == -1) {
                    showToast(R.string.network_error, Toast.LENGTH_SHORT);
                    return;
                }
                // A fresh id is made on every press, even when the chosen branch ends up queuing
                // nothing.
                mEditRequestUUID = UUID.randomUUID().toString();
                String newValue;
                switch (editAttr) {
                    case EDIT_ATTR_NAME:
                        newValue = mNameEdit.getText().toString();
                        // The job receives the session token, the request id, the new value, the
                        // previous value and the mode, in that order; every branch keeps this
                        // shape.
                        getDefaultJobManager().addJobInBackground(new EditUserInfoJob(user.getToken()
                                                , mEditRequestUUID,  newValue, user.getName(), editAttr));
                        ScreenUtil.hideKeyboard(EditMyInfoActivity.this, mNameEdit);
                        break;
                    case EDIT_ATTR_SIGN:
                        newValue = mSignEdit.getText().toString();
                        getDefaultJobManager().addJobInBackground(new EditUserInfoJob(user.getToken()
                                , mEditRequestUUID,  newValue, user.getSign(), editAttr));
                        ScreenUtil.hideKeyboard(EditMyInfoActivity.this, mSignEdit);
                        break;
                    case EDIT_ATTR_SEX:
                        //未选择性别时不提交
                        if(mManTickImg.getVisibility() == View.GONE && mWomanTickImg.getVisibility() == View.GONE) {
                            break;
                        } else if(mManTickImg.getVisibility() == View.VISIBLE && mWomanTickImg.getVisibility() == View.GONE) {
                            newValue = "0";
                        } else {//mManTickImg不可见 && mWomanTickImg 可见
                            newValue = "1";
                        }
                        getDefaultJobManager().addJobInBackground(new EditUserInfoJob(user.getToken()
                                , mEditRequestUUID,  newValue, user.getSex() + "", editAttr));
                        break;
                    case EDIT_ATTR_AGE:
                        if(!mAgeTxt.getText().toString().equals("-")) {
                            // DatePicker months are zero-based like GregorianCalendar months, so
                            // the picker's values pass straight through without an offset.
                            Date time = new GregorianCalendar(mAgeDatePicker.getYear()
                                    , mAgeDatePicker.getMonth()
                                    , mAgeDatePicker.getDayOfMonth()).getTime();
                            try {
                                newValue = DateUtil.date2String(time, "yyyy-MM-dd");
                                // Stays null when the user had no birthday, so the job gets null
                                // as the previous value rather than a formatted string.
                                String prevBirthday = null;
                                if(user.getBirthday() != null) {
                                    prevBirthday = DateUtil.date2String(user.getBirthday(), "yyyy-MM-dd");
                                }
                                getDefaultJobManager().addJobInBackground(new EditUserInfoJob(user.getToken()
                                        , mEditRequestUUID,  newValue, prevBirthday, editAttr));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case EDIT_ATTR_SCHOOL:
                        // Until the school lists have been loaded there is nothing to pick, so
                        // nothing is submitted and the screen stays open.
                        if(mSchoolCityList == null) {
                            break;
                        }
                        // The wheel positions index the lists that back their adapters, so these
                        // lookups depend on the lists and adapters being replaced together.
                        String city = mSchoolCityList.get(mSchoolCityWheelView.getCurrentItem());
                        String name = mSchoolNameList.get(mSchoolNameWheelView.getCurrentItem());
                        // Composes the "city-name" form that initSchoolPickerView splits on "-".
                        newValue = city + "-" + name;
                        getDefaultJobManager().addJobInBackground(new EditUserInfoJob(user.getToken()
                                , mEditRequestUUID,  newValue, user.getSchool(), editAttr));
                        break;
                    case EDIT_ATTR_JOB:
                        // Likewise nothing is submitted until the job lists have been loaded.
                        if(mJobClassifyList == null) {
                            break;
                        }
                        // The classification and job name are joined with "-", the form that
                        // initJobPickerView later splits apart.
                        String classify = mJobClassifyList.get(mJobClassifyWheelView.getCurrentItem());
                        String job = mJobNameList.get(mJobNameWheelView.getCurrentItem());
                        newValue = classify + "-" + job;
                        getDefaultJobManager().addJobInBackground(new EditUserInfoJob(user.getToken()
                                , mEditRequestUUID,  newValue, user.getJob(), editAttr));
                        break;
                }
            }
        });
        // The two rows are exclusive: each click shows its own tick and hides the other one.
        mSexEditManLL.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                LogUtil.d("zzf", "mSexEditManLL onClick");
                mManTickImg.setVisibility(View.VISIBLE);
                mWomanTickImg.setVisibility(View.GONE);
            }
        });
        mSexEditWomanLL.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                LogUtil.d("zzf", "mSexEditWomanLL onClick");
                mManTickImg.setVisibility(View.GONE);
                mWomanTickImg.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Keeps the remaining-length label equal to the limit minus the current length, floored at
     * zero.
     */
    private void initSignEditText(String sign) {
        final int maxLength = getResources().getInteger(R.integer.max_sign_length);
        if(sign == null) {
            mSignRemainLengthTxt.setText(maxLength + "");
        } else {
            // With a limit of 30, a 12-character sign leaves 18 and a 35-character sign shows 0
            // rather than -5.
            int i = maxLength - sign.length();
            if(i < 0) {
                i = 0;
            }
            mSignRemainLengthTxt.setText(i + "");
        }

        mSignEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-reads the limit on each edit and applies the same floor at zero as the
                // initial count.
                int maxLength = getResources().getInteger(R.integer.max_sign_length);
                int i = maxLength - s.length();
                if(i < 0) {
                    i = 0;
                }
                mSignRemainLengthTxt.setText(i + "");
            }
        });
    }

    /**
     * Starts the picker at the stored birthday, or at the default date when there is none, and
     * keeps the age label in step with the picker's date.
     */
    private void initDatePicker(User user) {
        int year = Constants.BIRTHDAY_DEFAULT_YEAR, monthOfYear = Constants.BIRTHDAY_DEFAULT_MONTH,
                dayOfMonth = Constants.BIRTHDAY_DEFAULT_DAY;
        if(user.getBirthday() != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(user.getBirthday());
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, matching what DatePicker.init expects.
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DATE);
        }
        mAgeDatePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date input = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
                // While the label reads "-" and the picked year is still the default year, the
                // label is left alone; for a user with no birthday who only changes the month or
                // day, Save therefore still sends nothing.
                if( !(mAgeTxt.getText().toString().equals("-") && year == Constants.BIRTHDAY_DEFAULT_YEAR) ) {
                    mAgeTxt.setText(DateUtil.caculateAge(input) + "");
                }

            }
        });

        // Set after init so the label shows the stored age, or "-" when none is stored, whatever
        // the starting date.
        if(user.getAge() == null) {
            mAgeTxt.setText("-");
        } else {
            mAgeTxt.setText(user.getAge() + "");
        }

        // The latest date allowed is 1 January of the year before the current one; the earliest is
        // 1 January of BIRTHDAY_MIN_YEAR.
        Date max = new GregorianCalendar(DateUtil.getCurrentYear() - 1, 0, 1).getTime();
        Date min = new GregorianCalendar(Constants.BIRTHDAY_MIN_YEAR, 0, 1).getTime();
        mAgeDatePicker.setMaxDate(max.getTime());
        mAgeDatePicker.setMinDate(min.getTime());

        //阻止该控件的子控件获取焦点
        mAgeDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Loads all cities, selects the user's stored city and school when present or the middle
     * entries otherwise, and wires the wheels so that picking a city reloads its schools.
     */
    private void initSchoolPickerView(User user) {
        mSchoolCityWheelView.setVisibleItems(5);
        mSchoolNameWheelView.setVisibleItems(5);

        // Overwrites the city list, so a later call rebuilds the wheels from fresh data.
        mSchoolCityList = SchoolDBUtil.queryAllCity();
        int cityIndex = 0, schoolIndex = 0;
        String city, school;
        if(!TextUtils.isEmpty(user.getSchool())) {
            // The stored school is expected in the "city-name" form that Save writes; a city or
            // school not found in the lists leaves its index at 0.
            city = user.getSchool().split("-")[0];
            school = user.getSchool().split("-")[1];

            //设置mSchoolCity的index
            for(int i = 0; i < mSchoolCityList.size(); i++) {
                if(mSchoolCityList.get(i).equals(city)) {
                    cityIndex = i;
                    break;
                }
            }
            //设置mSchoolNameList
            mSchoolNameList = SchoolDBUtil.querySchoolNameByCity(mSchoolCityList.get(cityIndex));

            //设置schoolName的index
            for(int i = 0; i < mSchoolNameList.size(); i++) {
                if(mSchoolNameList.get(i).equals(school)) {
                    schoolIndex = i;
                    break;
                }
            }

            mSchoolCityWheelView.setViewAdapter(new CustomWheelTextAdapter(this, mSchoolCityList));
            mSchoolNameWheelView.setViewAdapter(new CustomWheelTextAdapter(this, mSchoolNameList));
            mSchoolCityWheelView.setCurrentItem(cityIndex);
            mSchoolNameWheelView.setCurrentItem(schoolIndex);
        } else {
            // With no stored school the middle city is chosen: 7 cities give index 3, and 6 cities
            // also give 3.
            mSchoolNameList = SchoolDBUtil.querySchoolNameByCity(mSchoolCityList.get(mSchoolCityList.size() / 2));
            mSchoolCityWheelView.setViewAdapter(new CustomWheelTextAdapter(this, mSchoolCityList));
            mSchoolNameWheelView.setViewAdapter(new CustomWheelTextAdapter(this, mSchoolNameList));
            mSchoolCityWheelView.setCurrentItem(mSchoolCityList.size() / 2);
            mSchoolNameWheelView.setCurrentItem(mSchoolNameList.size() / 2);
        }

        // Moving the city wheel reloads the school list for the new city and re-centres the school
        // wheel.
        mSchoolCityWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateSchoolName(mSchoolCityList.get(newValue));
            }
        });

        // Reads the city from the city wheel and the name from this wheel's new position, then
        // rewrites the summary label.
        mSchoolNameWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String city = mSchoolCityList.get(mSchoolCityWheelView.getCurrentItem());
                String name = mSchoolNameList.get(newValue);
                mSchoolTxt.setText(city + "-" + name);
            }
        });
    }

    /**
     * Mirrors initSchoolPickerView for jobs: it selects the stored classification and job when
     * present, or the middle entries otherwise, and reloads the job names whenever the
     * classification changes.
     */
    private void initJobPickerView(User user) {
        mJobClassifyWheelView.setVisibleItems(5);
        mJobNameWheelView.setVisibleItems(5);

        mJobClassifyList = JobDBUtil.queryAllClassify();
        int classifyIndex = 0, jobIndex = 0;
        String classify, job;
        if(!TextUtils.isEmpty(user.getJob())) {
            classify = user.getJob().split("-")[0];
            job = user.getJob().split("-")[1];

            // A classification or job not found in the lists leaves its index at 0, the first
            // entry.
            for(int i = 0; i < mJobClassifyList.size(); i++) {
                if(mJobClassifyList.get(i).equals(classify)) {
                    classifyIndex = i;
                    break;
                }
            }
            mJobNameList = JobDBUtil.queryJobNameByClassify(mJobClassifyList.get(classifyIndex));

            //设置jobName的index
            for(int i = 0; i < mJobNameList.size(); i++) {
                if(mJobNameList.get(i).equals(job)) {
                    jobIndex = i;
                    break;
                }
            }

            mJobClassifyWheelView.setViewAdapter(new CustomWheelTextAdapter(this, mJobClassifyList));
            mJobNameWheelView.setViewAdapter(new CustomWheelTextAdapter(this, mJobNameList));

            mJobClassifyWheelView.setCurrentItem(classifyIndex);
            mJobNameWheelView.setCurrentItem(jobIndex);
        } else {
            // With no stored job the middle classification and the middle job within it are
            // selected, so 5 entries give index 2.
            mJobNameList = JobDBUtil.queryJobNameByClassify(mJobClassifyList.get(mJobClassifyList.size() / 2));
            mJobClassifyWheelView.setViewAdapter(new CustomWheelTextAdapter(this, mJobClassifyList));
            mJobNameWheelView.setViewAdapter(new CustomWheelTextAdapter(this, mJobNameList));

            mJobClassifyWheelView.setCurrentItem(mJobClassifyList.size() / 2);
            mJobNameWheelView.setCurrentItem(mJobNameList.size() / 2);
        }

        mJobClassifyWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateJobName(mJobClassifyList.get(newValue));
            }
        });

        mJobNameWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String classify = mJobClassifyList.get(mJobClassifyWheelView.getCurrentItem());
                String name = mJobNameList.get(newValue);
                mJobTxt.setText(classify + "-" + name);
            }
        });
    }

    /**
     * Replaces the school list and the name wheel's adapter together, selects the middle school,
     * and rebuilds the label from the city passed in plus that school.
     */
    private void updateSchoolName(String city) {
        mSchoolNameList = SchoolDBUtil.querySchoolNameByCity(city);
        mSchoolNameWheelView.setViewAdapter(new CustomWheelTextAdapter(this, mSchoolNameList));
        mSchoolNameWheelView.setCurrentItem(mSchoolNameList.size() / 2);

        // Reads the selection back from the wheel, so the label matches whatever position the
        // wheel settled on.
        String name = mSchoolNameList.get(mSchoolNameWheelView.getCurrentItem());
        mSchoolTxt.setText(city + "-" + name);
    }

    /**
     * Same steps as updateSchoolName, applied to the job name wheel and its label.
     */
    private void updateJobName(String classify) {
        mJobNameList = JobDBUtil.queryJobNameByClassify(classify);
        mJobNameWheelView.setViewAdapter(new CustomWheelTextAdapter(this, mJobNameList));
        mJobNameWheelView.setCurrentItem(mJobNameList.size() / 2);

        String name = mJobNameList.get(mJobNameWheelView.getCurrentItem());
        mJobTxt.setText(classify + "-" + name);
    }

    /**
     * Answers true, opting this screen into event-bus registration, which the onEventMainThread
     * handlers below need in order to be called.
     */
    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected boolean shouldMonitorNetworkState() {
        return false;
    }

    @Override
    protected boolean sholudMonitorSoftkeyboard() {
        return false;
    }

    /**
     * Looks up every view this screen uses; initView and bindListener read these fields, so this
     * has to run before either of them.
     */
    @Override
    protected void bindView() {
        mNameEditContainer = (LinearLayout) findViewById(R.id.edit_name_container);
        mSignEditContainer = (LinearLayout) findViewById(R.id.edit_sign_container);
        mSexEditContainer = (LinearLayout) findViewById(R.id.edit_sex_container);
        mAgeEditContainer = (LinearLayout) findViewById(R.id.edit_age_container);
        mSchoolEditContainer = (LinearLayout) findViewById(R.id.edit_school_container);
        mJobEditContainer = (LinearLayout) findViewById(R.id.edit_job_container);
        mNameEdit = (EditText) findViewById(R.id.edit_name_txt);
        mSignEdit = (EditText) findViewById(R.id.edit_sign_txt);
        mSexEditManLL = (LinearLayout) findViewById(R.id.edit_sex_man_ll);
        mSexEditWomanLL = (LinearLayout) findViewById(R.id.edit_sex_woman_ll);
        mSignRemainLengthTxt = (TextView) findViewById(R.id.sign_remain_length_txt);
        mManTickImg = (ImageView) findViewById(R.id.img_man_tick);
        mWomanTickImg = (ImageView) findViewById(R.id.img_woman_tick);
        mTopBarTitleTxt = (TextView) findViewById(R.id.topbar_title_txt);
        mAgeTxt = (TextView) findViewById(R.id.age_txt);
        mAgeDatePicker = (DatePicker) findViewById(R.id.date_picker);
        mSchoolCityWheelView = (WheelView) findViewById(R.id.school_city_wv);
        mSchoolNameWheelView = (WheelView) findViewById(R.id.school_name_wv);
        mSchoolTxt = (TextView) findViewById(R.id.school_txt);
        mJobClassifyWheelView = (WheelView) findViewById(R.id.job_classify_wv);
        mJobNameWheelView = (WheelView) findViewById(R.id.job_name_wv);
        mJobTxt = (TextView) findViewById(R.id.job_txt);
        mCancelBtn = (ImageButton) findViewById(R.id.cancel_btn);
        mSaveBtn = (Button) findViewById(R.id.confirm_btn);
    }

    /**
     * Any EditUserInfoEvent received closes the screen; neither its request id nor its outcome is
     * inspected.
     */
    public void onEventMainThread(EditUserInfoEvent event) {
        finish();
    }

    /**
     * Rebuilds the picker for the current mode, reading the user again from storage, when the
     * event reports success and carries no text list.
     */
    public void onEventMainThread(GetTextListEvent event) {
        int editAttr = getIntent().getIntExtra(KEY_EDIT_ATTR, -1);
        if(event.isSuccess() && editAttr == EDIT_ATTR_SCHOOL && event.getTextList() == null) {
            long id = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(id);
            initSchoolPickerView(user);
        }

        if(event.isSuccess() && editAttr == EDIT_ATTR_JOB && event.getTextList() == null) {
            long id = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(id);
            initJobPickerView(user);
        }
    }
}
