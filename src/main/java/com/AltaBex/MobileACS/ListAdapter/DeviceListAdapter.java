/*
 * Backs the swipeable list of saved devices, where each DeviceItem in data becomes a row with a
 * front layer and buttons for notifications, editing, settings and removal. A row position is
 * mapped to the device's database index through getItemIndexInDB. Every action checks that
 * device's _ASKPASSWORD value: when it is "1" the action goes through AskForPasswordActivity with
 * a mode constant naming it, and otherwise it runs directly. The notification, edit, settings and
 * delete buttons record the chosen device in DataManager before starting another screen. The
 * parent view must be a SwipeListView, and the main screen is reached through
 * MainActivity.getInstance().
 */
package com.AltaBex.MobileACS.ListAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AltaBex.MobileACS.AddCPEActivity;
import com.AltaBex.MobileACS.AlarmActivity;
import com.AltaBex.MobileACS.AskForPasswordActivity;
import com.AltaBex.MobileACS.Constants;
import com.AltaBex.MobileACS.MainActivity;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.DeviceItem;
import com.AltaBex.MobileACS.Params.Notification;
import com.AltaBex.MobileACS.R;
import com.AltaBex.MobileACS.SettingsActivity;
import com.AltaBex.MobileACS.SwipeListView.SwipeListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and to pass to DataManager when reading device info and notifications.
     */
    private Context context;
    
    /**
     * Overwritten on every bind, so it holds the holder last bound to each position, and each
     * holder only under the position it shows now.
     */
    private Map<Integer, ViewHolder> views;
    /**
     * Kept by reference, so the add and remove methods also change the caller's list, and the
     * ListView redraws only after notifyDataSetChanged is called.
     */
    private List<DeviceItem> data;

    public DeviceListAdapter(Context context, List<DeviceItem> data) {
        this.context = context;
        views = new HashMap<Integer, ViewHolder>();
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }
    
    public void removeItem(int position) {
        // Removes by index and shifts later items down one position; an index outside 0 to size-1
        // throws IndexOutOfBoundsException.
        data.remove(position);
    }

    @Override
    public DeviceItem getItem(int position) {
        return data.get(position);
    }
    
    /**
     * Null for any position that no bound row shows now.
     */
    public ViewHolder getHolder(int position) {
        return views.get(position);
    }
    
    /**
     * Return the actual index of the CPE, this will allow us to know the index of it's data in database
     * 
     * @param position
     *        index in listview
     * @return actual index of CPE in Database
     */
    public int getItemIndexInDB(int position) {
        return data.get(position).getIndexInDB();
    }

    public void addDevice(DeviceItem item) {
        data.add(item);
    }

    public void setDevice(List<DeviceItem> newData) {
        // Replaces the whole list and leaves the old list as it was.
        this.data = newData;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        DeviceItem item = getItem(position);

        // A new row inflates device_row against the parent without attaching it, then caches each
        // child view in a holder set as the row's tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.device_row, parent, false);
            holder = new ViewHolder();
            holder.notiCounter = (TextView) convertView.findViewById(R.id.NotiCounter);

            holder.ivImage = (ImageView) convertView.findViewById(R.id.ItemImage);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.ItemName);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.ItemInfo);
            holder.edit = (Button) convertView.findViewById(R.id.EditItemBtn);
            holder.delete = (Button) convertView.findViewById(R.id.DeleteItemBtn);
            holder.swipe = (Button) convertView.findViewById(R.id.DeviceSwipeButton);
            holder.notification = (Button) convertView.findViewById(R.id.NotificationItemBtn);
            holder.setting = (Button) convertView.findViewById(R.id.SettingItemBtn);
            
            convertView.setTag(holder);            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // for recycle object
        views.values().remove(holder);
        views.put(position, holder);
        ((SwipeListView) parent).recycle(convertView, position);
        
        // Touching the front layer gives press feedback, and releasing it starts the login for
        // this row's device.
        RelativeLayout front = (RelativeLayout) convertView.findViewById(R.id.front);
        front.setOnTouchListener(new View.OnTouchListener() {                
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {  
                    case MotionEvent.ACTION_DOWN:  
                        // The pressed background shows only while the front sits at x 0, so a row
                        // that has been slid aside does not look pressed.
                        if(v.getX()==0) {
                            v.setBackgroundResource(R.drawable.listfrontbg_pressed);
                        }
                        break;  
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.listfrontbg);
                        // ProcessingLock is set on the first release and is not cleared anywhere
                        // in this class, so later releases do nothing until other code resets it.
                        if(!Constants.ProcessingLock) {
                            Constants.ProcessingLock = true;
                            int indexInDB = getItemIndexInDB(position);
                            // require password
                            if (DataManager.getCPEInfo("_ASKPASSWORD", indexInDB, context).equals("1")) {
                                // Password case: the device is selected in DataManager before the
                                // password screen opens in login mode.
                                Intent ask = new Intent(MainActivity.getInstance(),
                                        AskForPasswordActivity.class);
                                ask.putExtra("Key_Auth", Constants.ASK_MODE_LOGIN);
                                DataManager.setSelectedCPEInfo(indexInDB);

                                MainActivity.getInstance().startActivity(ask);
                            }
                            // no need password, log in directly
                            else {
                                // Without a password, login is given the list position, not the
                                // database index.
                                MainActivity.getInstance().login(position);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_HOVER_EXIT:
                        v.setBackgroundResource(R.drawable.listfrontbg);
                        break;  
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;  
            }
        });
    
        // notification counter
        List<Notification> notifications = DataManager.getNotificationForDevice(DataManager.getCPE(item.getIndexInDB(), context).getMAC(), context);
        // The badge counts the notifications stored for this device's MAC, found through its
        // database index; 3 notifications show "3", and none hides the badge with GONE so it takes
        // no space.
        if(notifications.size() > 0) {
            holder.notiCounter.setVisibility(TextView.VISIBLE);
            holder.notiCounter.setText(String.valueOf(notifications.size()));
        }else {
            holder.notiCounter.setVisibility(TextView.GONE);
        }
        
        // process cellview components
        holder.ivImage.setImageDrawable(holder.ivImage.getResources().getDrawable(item.getIcon()));
        holder.tvTitle.setText(item.getName());
        holder.tvDescription.setText(item.getInfo());
        
        
        // The swipe button asks the main screen's device list to open this row by its position.
        holder.swipe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MainActivity.getInstance().deviceList.openAnimate(position);
            }
        });
        
        holder.notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int indexInDB = getItemIndexInDB(position);
                
                // The device is selected before either branch so that the password screen or
                // AlarmActivity acts on this row's device.
                DataManager.setSelectedCPEInfo(indexInDB);

                // require password
                if (DataManager.getCPEInfo("_ASKPASSWORD", getItemIndexInDB(position), context).equals("1")) {
                    Intent ask = new Intent(MainActivity.getInstance(),
                            AskForPasswordActivity.class);
                    ask.putExtra("Key_Auth", Constants.ASK_MODE_NOTIFICATION);
                    MainActivity.getInstance().startActivity(ask);
                }
                // no need password, start AlarmActivity
                else {
                    Intent log = new Intent(MainActivity.getInstance(),
                            AlarmActivity.class);
                    MainActivity.getInstance().startActivity(log);
                    
                    // remove notification alert
                    CPE selectedCPE = DataManager.getCurrentSelectedCPE(context);
                    // getCurrentSelectedCPE returns the device selected above, and its
                    // notifications are marked with the value 1 by MAC.
                    DataManager.setNotificationReadByMAC(selectedCPE.getMAC(), 1, context);
                }
            }
        });
        
        // The anonymous listeners below need a final reference, and this one points at the holder
        // bound in this call.
        final ViewHolder finalHolder = holder;
        holder.notification.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                // Pressed image on touch down, restored on release or on any cancelling event.
                case MotionEvent.ACTION_DOWN:
                    finalHolder.notification.setBackgroundResource(R.drawable.btn_notification_pressed);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_HOVER_EXIT:
                    finalHolder.notification.setBackgroundResource(R.drawable.btn_notification);
                    break;
                }

                // Returning false lets the button's own touch handling run, so its click listener
                // still fires.
                return false;
            }
        });
        // Uses v, the swipe button itself, for the same pressed and released images.
        holder.swipe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {  
                    case MotionEvent.ACTION_DOWN:  
                    
                        v.setBackgroundResource(R.drawable.btn_right_pressed);
                        break;  
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.btn_right);
                        
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_HOVER_EXIT:
                    case MotionEvent.ACTION_OUTSIDE:
                        v.setBackgroundResource(R.drawable.btn_right);
                        break;  
                }
                return false;  
            }
        });
        
        // Edit opens AddCPEActivity in mode 2 for the selected device, or the password screen in
        // edit mode.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int indexInDB = getItemIndexInDB(position);
                
                DataManager.setSelectedCPEInfo(indexInDB);

                // require password
                if (DataManager.getCPEInfo("_ASKPASSWORD", getItemIndexInDB(position), context).equals("1")) {
                    Intent ask = new Intent(MainActivity.getInstance(),
                            AskForPasswordActivity.class);
                    ask.putExtra("Key_Auth", Constants.ASK_MODE_EDIT);
                    MainActivity.getInstance().startActivity(ask);
                }
                // no need password, start edit CPE
                else {
                    Intent edit = new Intent(MainActivity.getInstance(),
                            AddCPEActivity.class);
                    edit.putExtra("Key_Mode", 2);
                    MainActivity.getInstance().startActivity(edit);
                }
            }
        });        
        holder.edit.setOnTouchListener(new View.OnTouchListener() {            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {  
                    case MotionEvent.ACTION_DOWN:  
                        
                        finalHolder.edit.setBackgroundResource(R.drawable.editdevicebutton_pressed);
                        break;  
                    case MotionEvent.ACTION_UP:
                        finalHolder.edit.setBackgroundResource(R.drawable.editdevicebutton);
                        
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_HOVER_EXIT:
                        finalHolder.edit.setBackgroundResource(R.drawable.editdevicebutton);
                        break;  
                }
                return false;
            }
        });
        
        // Settings opens SettingsActivity for the selected device, or the password screen in
        // settings mode.
        holder.setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int indexInDB = getItemIndexInDB(position);
                
                DataManager.setSelectedCPEInfo(indexInDB);

                // need password
                if (DataManager.getCPEInfo("_ASKPASSWORD", getItemIndexInDB(position), context).equals("1")) {
                    Intent ask = new Intent(MainActivity.getInstance(),
                            AskForPasswordActivity.class);
                    ask.putExtra("Key_Auth", Constants.ASK_MODE_SETTINGS);
                    MainActivity.getInstance().startActivity(ask);
                }
                // no need password
                else {
                    Intent info = new Intent(MainActivity.getInstance(), SettingsActivity.class);
                    MainActivity.getInstance().startActivity(info);
                }
            }
        });
        holder.setting.setOnTouchListener(new View.OnTouchListener() {            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {  
                    case MotionEvent.ACTION_DOWN:  
                        finalHolder.setting.setBackgroundResource(R.drawable.ic_setting_pressed);
                        break;  
                    case MotionEvent.ACTION_UP:
                        finalHolder.setting.setBackgroundResource(R.drawable.ic_setting);
                    
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_HOVER_EXIT:
                        finalHolder.setting.setBackgroundResource(R.drawable.ic_setting);
                        break;  
                }
                return false;
            }
        });
        
        // Delete removes nothing here: it opens either the password screen or the remove prompt.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int indexInDB = getItemIndexInDB(position);
                
                DataManager.setSelectedCPEInfo(indexInDB);

                // need password
                if (DataManager.getCPEInfo("_ASKPASSWORD", getItemIndexInDB(position), context).equals("1")) {
                    // The list position to remove is handed to the main screen before the password
                    // screen opens.
                    MainActivity.getInstance().setSelectedProfile(position);// prepare remove position
                    
                    Intent ask = new Intent(MainActivity.getInstance(),
                            AskForPasswordActivity.class);
                    ask.putExtra("Key_Auth", Constants.ASK_MODE_REMOVE);
                    MainActivity.getInstance().startActivity(ask);
                }
                // no need password
                else {
                    // prepare remove
                    MainActivity.getInstance().promptRemoveDialog(position);
                }
            }
        });
        holder.delete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {  
                case MotionEvent.ACTION_DOWN:  
                    finalHolder.delete.setBackgroundResource(R.drawable.deletedeviceicon_pressed);
                    break;  
                case MotionEvent.ACTION_UP:
                    finalHolder.delete.setBackgroundResource(R.drawable.deletedeviceicon);
                
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_HOVER_EXIT:
                    finalHolder.delete.setBackgroundResource(R.drawable.deletedeviceicon);
                    break;  
            }
                return false;
            }
        });
        
        return convertView;
    }
    
    /**
     * Caches one row's child views; it is stored as the row's tag and in views.
     */
    public class ViewHolder {
        public TextView notiCounter;
        ImageView ivImage;
        TextView tvTitle;
        TextView tvDescription;
        Button edit;
        Button delete;
        Button swipe;

        Button notification;
        Button setting;
    }
}
