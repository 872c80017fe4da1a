/*
 * Adds an extra step ("加签") to an office document's workflow. The intent must carry an OfficePost
 * and may carry an OfficedocSubmitDto. The user picks a step type from a wheel, can set a remind
 * time with a date dialog followed by a time dialog, can toggle the flow step type, and sees a
 * permission picker only when the post's easy level is 1. The chosen leaders arrive through
 * onNewIntent and fill a grid adapter. Every choice builds up in addStep. The OK button checks the
 * input, then either posts the step directly (userType 3) or forwards submitDto to
 * OfficeDetailAuditActivity.
 */
package com.selmelia.weike.android.activity.officedoc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.OfficeBaseActivity;
import com.selmelia.weike.android.adapter.officedoc.LeaderAddAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.officedoc.OfficeAddStep;
import com.selmelia.weike.android.entity.officedoc.OfficeContact;
import com.selmelia.weike.android.entity.officedoc.OfficePost;
import com.selmelia.weike.android.entity.officedoc.OfficedocSubmitDto;
import com.selmelia.weike.android.entity.officedoc.StepType;
import com.selmelia.weike.android.enums.AddStepEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.popupwindow.OfficePopupWindowUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddStepActivity extends OfficeBaseActivity
{
    /**
     * Intent extra key for the required OfficePost.
     */
    public static final String PARAM_POST = "param_post";

    public final static String TAG        = "AddStepActivity";

    @InjectView(R.id.add_step_type)
    private RelativeLayout     typeLayout;

    @InjectView(R.id.type_choose_show)
    private TextView           typeShow;
    
    @InjectView(R.id.multiChange)
    private CheckBox            multiChange;

    @InjectView(R.id.add_step_end_time)
    private RelativeLayout     endTimelayout;

    @InjectView(R.id.end_time_choose_show)
    private TextView           endTimeShow;

    @InjectView(R.id.add_step_ok_btn)
    private Button             okBtn;

    @InjectView(R.id.add_step_attr)
    private RelativeLayout     attrLayout;

    @InjectView(R.id.attr_choose_show)
    private TextView           attrShow;
    
    @InjectView(R.id.leader_add_area)
    private GridView           leaderAddArea;

    @InjectView(R.id.returnBtn)
    private RelativeLayout     returnBtn;

    @InjectView(R.id.title)
    private TextView           title;

    private OfficePost         officePost;

    /**
     * The object passed along on submission. addStep is attached to it only when a step type is
     * picked, and the OK button treats a null getAddStep() as "no type chosen".
     */
    private OfficedocSubmitDto submitDto;

    /**
     * Copied from submitDto during init. The value 3 selects direct submission in the OK handler.
     */
    private int                userType;

    private Dialog             typeChoose;

    private Dialog             attrChoose;

    private LeaderAddAdapter   addAdapter;

    /**
     * Shared with submitDto once a type is picked, so later changes to the remind time, permission
     * or leaders are seen through submitDto as well.
     */
    private OfficeAddStep addStep        = new OfficeAddStep();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_step);

        init();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // The leader selection comes back as a new intent with a "selectedUser" list, and that
        // list replaces the grid's contents. This relies on addAdapter, which initView creates.
        if (intent.hasExtra("selectedUser"))
        {
            ArrayList<OfficeContact> selectedUser = (ArrayList<OfficeContact>) intent.getSerializableExtra("selectedUser");
            addAdapter.notifyDataSetChanged(selectedUser);
        }
    }

    private void init()
    {
        setNeedFinish(true);
        officePost = (OfficePost) getIntent().getSerializableExtra(PARAM_POST);

        // Without a post the screen cannot work. The return skips initView, which dereferences
        // officePost.
        if (officePost == null)
        {
            finish();
            return;
        }

        submitDto = (OfficedocSubmitDto) getIntent().getSerializableExtra("submit_obj");

        if (submitDto == null)
        {
            submitDto = new OfficedocSubmitDto();
        }

        // The document type and task id always come from the post, even when a submitDto was
        // passed in.
        submitDto.setOfficedocType(officePost.getOfficedocType());
        submitDto.setTaskId(officePost.getTaskId());
        userType = submitDto.getUserType();

        initView();
    }

    private void initView()
    {
        title.setText("加签");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        endTimelayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // "Now" serves as both the date dialog's starting date and its minimum date.
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());

                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
                {

                    @Override
                    public void onDateSet(DatePicker datePicker, final int year, final int month, final int day)
                    {
                        // Current time at the moment the date is chosen. It sets the lower limits
                        // for hour and minute.
                        final Calendar cd = Calendar.getInstance();

                        // The deprecated Date constructor takes years since 1900 and a zero-based
                        // month, the same as the month the DatePicker reports.
                        Date date = new Date(year - 1900, month, day);
                        LogUtils.debug(TAG, "datePicker--" + DateUtils.date2String(date, "yyyy-MM-dd"));

                        AlertDialog.Builder builder = new AlertDialog.Builder(AddStepActivity.this);
                        View view = LayoutInflater.from(AddStepActivity.this).inflate(R.layout.time_dialog, null);
                        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
                        timePicker.setIs24HourView(true);//设置24小时制

                        timePicker.setCurrentHour(cd.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(cd.get(Calendar.MINUTE));

                        // 通过反射限制可选的最小时、分
                        try
                        {
                            // Reads private spinner fields of the TimePicker through reflection.
                            // If those fields are not present, the exception is caught and
                            // printed, and the picker stays unrestricted.
                            Field field_hour = timePicker.getClass().getDeclaredField("mHourSpinner"); //获取字段
                            field_hour.setAccessible(true);
                            NumberPicker mHourSpinner = (NumberPicker) field_hour.get(timePicker);
                            // Only today's remind time is limited to the current clock.
                            final boolean isToday = year == cd.get(Calendar.YEAR) && month == cd.get(Calendar.MONTH)
                                && day == cd.get(Calendar.DAY_OF_MONTH);
                            mHourSpinner.setMinValue(isToday ? cd.get(Calendar.HOUR_OF_DAY) : 0);

                            Field field_minute = timePicker.getClass().getDeclaredField("mMinuteSpinner");
                            field_minute.setAccessible(true);
                            final NumberPicker mMinuteSpinner = (NumberPicker) field_minute.get(timePicker);

                            // On today the minimum minute starts at the current minute, because
                            // the picker opens on the current hour.
                            mMinuteSpinner.setMinValue(isToday ? cd.get(Calendar.MINUTE) : 0);
                            // Moving the hour changes the minute floor. For example, at 14:35
                            // today, hour 14 allows minutes from 35, while hour 15 allows minutes
                            // from 0.
                            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
                            {
                                @Override
                                public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
                                {
                                    boolean currentHour = isToday && hourOfDay == cd.get(Calendar.HOUR_OF_DAY);
                                    mMinuteSpinner.setMinValue(currentHour ? cd.get(Calendar.MINUTE) : 0);
                                }
                            });

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        builder.setView(view);
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("设定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Builds the final timestamp from the chosen day plus the picker's
                                // hour and minute. The display uses a Chinese date format, but
                                // addStep stores "yyyy-MM-dd HH:mm", which submitRealtedData sends
                                // as remindTime.
                                Date date = new Date(year - 1900, month, day, timePicker.getCurrentHour(),
                                    timePicker.getCurrentMinute());
                                LogUtils.debug(TAG, "timePicker--" + DateUtils.date2String(date, "HH:mm"));
                                endTimeShow.setText(DateUtils.date2String(date, "yyyy年MM月dd日 HH:mm"));
                                endTimeShow.setTextColor(getResources().getColor(R.color.color_main_text));
                                addStep.setRemindTime(DateUtils.date2String(date, "yyyy-MM-dd HH:mm"));
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                };

                DatePickerDialog datePickerDialog = new DatePickerDialog(AddStepActivity.this, 3, dateSetListener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // A minimum just under the current time keeps today selectable and blocks earlier
                // days.
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1);

                datePickerDialog.show();
            }
        });

        // The wheel is built once from the post's step type list, and the index it returns points
        // into that same list. A pick sets the step's id and name and attaches addStep to
        // submitDto, which is what the OK check looks for.
        typeChoose = OfficePopupWindowUtils.showWheelChoose(this, null, new OfficePopupWindowUtils.OnPopupItemClick()
        {

            @Override
            public void onClick(int actionType, int index)
            {
                StepType type = officePost.getStepTypeList().get(index);
                addStep.setAddStepId(type.getThisId());
                addStep.setAddStepName(type.getContent());
                typeShow.setText(type.getContent());
                typeShow.setTextColor(getResources().getColor(R.color.color_main_text));
                submitDto.setAddStep(addStep);
            }
        }, officePost.getStepTypeList(), false);

        typeLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                typeChoose.show();
            }
        });

        multiChange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checked maps to flow step type 1, unchecked to 0.
                addStep.setFlowStepType(isChecked? 1 : 0);
            }
        });
        
        // The permission picker only appears when the easy level is 1. Otherwise addStep keeps
        // whatever permission OfficeAddStep starts with.
        if (officePost.getEasyLevel() == 1)
        {
            attrChoose = OfficePopupWindowUtils.showAttrChoose(this, null, new OfficePopupWindowUtils.OnPopupItemClick()
            {
                @Override
                public void onClick(int actionType, int index)
                {
                    // The chosen action type is stored as the permission. 0 puts the label back to
                    // the grey placeholder.
                    addStep.setPermission(actionType);
                    if (actionType == 0)
                    {
                        attrShow.setText("请选择");
                        attrShow.setTextColor(Color.parseColor("#cccccc"));
                    }
                    else
                    {
                        attrShow.setText(AddStepEnum.getChoosedName(actionType));
                        attrShow.setTextColor(getResources().getColor(R.color.color_main_text));
                    }
                }
            }, false);

            attrLayout.setVisibility(View.VISIBLE);
            attrLayout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    attrChoose.show();
                }
            });
        }

        okBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Leaders are checked first and the type second, so with neither chosen only the
                // leader message appears.
                List<OfficeContact> contactList = addAdapter.getDatas();
                if (Validators.isEmpty(contactList))
                {
                    ToastUtils.displayTextShort(AddStepActivity.this, "请选择至少一个负责人");
                    return;
                }
                if (submitDto.getAddStep() == null)
                {
                    ToastUtils.displayTextShort(AddStepActivity.this, "请选择类型");
                    return;
                }
                // Leader ids are written into addStep just before submission, as one comma-joined
                // string.
                addStep.setAddStepUserIds(getChoosedLeader(contactList));
                if (userType == 3)
                {
                    submitRealtedData();
                }
                else
                {
                    // Other user types hand submitDto to the audit screen with audit_type 1 and
                    // leave this activity open.
                    Intent intent = new Intent(AddStepActivity.this, OfficeDetailAuditActivity.class);
                    intent.putExtra("audit_type", 1);
                    intent.putExtra("submit_obj", submitDto);
                    AddStepActivity.this.startActivity(intent);
                }
            }
        });

        // Created last in initView, so onNewIntent works only after initView has finished.
        addAdapter = new LeaderAddAdapter(this);

        leaderAddArea.setAdapter(addAdapter);

    }

    /**
     * Posts a "pass with add step" request built from the logged-in user, submitDto and addStep.
     * On success it shows a toast, opens the work list for this document type and closes this
     * screen. No failure callback is set here.
     */
    private void submitRealtedData()
    {
        BaseHttpTask task = new BaseHttpTask(this, true, true);

        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @Override
            public void successCallback(Results results)
            {
                ToastUtils.displayTextShort(AddStepActivity.this, "操作成功");
                goWorkList(AddStepActivity.this, submitDto.getOfficedocType(), false);
                finish();
            }
        });

        Map<String, String> payMap = new HashMap<String, String>();
        payMap.put("userId", getLoginedUser().getSyncUserId());
        payMap.put("unitId", getLoginedUser().getSchoolId());
        payMap.put("archId", submitDto.getArchId());
        payMap.put("taskId", submitDto.getTaskId());
        payMap.put("officedocType", submitDto.getOfficedocType());

        payMap.put("addStepId", addStep.getAddStepId());
        payMap.put("addStepName", addStep.getAddStepName());
        payMap.put("addStepUser", addStep.getAddStepUserIds());
        payMap.put("permission", addStep.getPermission() + "");
        payMap.put("flowStepType", addStep.getFlowStepType() + "");
        
        // remindTime is sent only if the user picked an end time.
        if (!Validators.isEmpty(addStep.getRemindTime()))
        {
            payMap.put("remindTime", addStep.getRemindTime());
        }

        Params param = new Params(getLoginedUser().getTicket());
        Params url = new Params(getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remotePassWithAddStepOfficedoc");

        task.execute(param, url, new Params(payMap));
    }

    /**
     * Joins contact ids with commas. For example, ids 7 and 9 first become "7,9," and then "7,9"
     * once the trailing comma is deleted.
     */
    private String getChoosedLeader(List<OfficeContact> choosedArray)
    {
        // The early return matters because deleteCharAt on an empty buffer would throw.
        if (choosedArray.size() == 0)
        {
            return "";
        }

        StringBuffer sb = new StringBuffer();

        for (OfficeContact contact : choosedArray)
        {
            sb.append(contact.getId()).append(",");
        }

        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }
}
