/*
 * Shows the connect tab as a list of profile rows split by separator rows, highlights the row
 * whose profile is current, and drives a switch that starts or stops AudioConcertService. The list
 * is built in onViewCreated and rebuilt when the connect_use_normal_profile preference changes.
 * Values 0 to 2 in items index the title and profile id tables, -2 marks a separator, and
 * itemViews holds the matching views in the same order. onCreate must run before any row is bound,
 * because binding reads profileStore. The highlight is refreshed on resume, on priority broadcasts
 * received while resumed, and when the detail screen returns RESULT_OK.
 */
package com.velrinor.and.concert.audio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrinor.and.concert.audio.R;
import com.velrinor.and.concert.audio.device.SettingsPrefs;
import com.velrinor.and.concert.audio.device.VolumeController;
import com.velrinor.and.concert.audio.device.ViewStyler;
import com.velrinor.and.concert.audio.provider.AudioProfile;
import com.velrinor.and.concert.audio.service.AudioConcertService;

import java.util.ArrayList;
import java.util.Iterator;

public class ConnectTabFragment extends Fragment
    implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Title resource for each item value 0, 1 and 2.
     */
    private static final int[] connectItemTitles = new int[] { R.string.connect_item_normal,
        R.string.connect_item_headset, R.string.connect_item_blutooth};

    /**
     * Profile id for each item value; callers map values outside this table to -1.
     */
    private static final int[] profileIds = { 0, 1, 2 };

    /**
     * Boxed item values in display order, where -2 entries are separators. Example: with the
     * normal profile setting on, it holds 0, -2, 1, -2, 2.
     */
    private ArrayList items = new ArrayList();

    private ViewGroup itemsList;

    private BroadcastReceiver priorityReceiver;

    private VolumeController profileStore;

    SwitchCompat serviceSwitch;

    /**
     * Parallel to items: itemViews[i] shows items.get(i), and updateSelection relies on this to
     * rebind each row by position.
     */
    private View[] itemViews = null;

    /**
     * Inflates a separator layout for -2 and otherwise a profile row with its title, highlight,
     * lock icon and click listener; index is the item value, not the list position.
     */
    private View createItemView(int index, ViewGroup parent) {
        int layoutId = index == -2 ? R.layout.list_profile_separator : R.layout.list_profile_item;

        View item = getActivity().getLayoutInflater().inflate(layoutId, parent, false);
        if (isSeparator(index)) {
            ViewStyler.styleSeparator(item);
        } else {
            TextView label = (TextView) item.findViewById(R.id.list_item_text);
            int textId = index >= 0 && index < connectItemTitles.length ? connectItemTitles[index] : 0;
            label.setText(getString(textId));
            int profileId = index >= 0 && index < profileIds.length ? profileIds[index] : -1;
            // The row starts highlighted when its profile id equals the controller's current
            // profile.
            boolean selected = profileId == profileStore.getCurrentProfile();
            bindItemView(item, index, selected);

            // The listener carries the item value so openProfile can map it to a profile id.
            item.setOnClickListener(new ConnectItemClickListener(this, index));
        }

        return item;
    }

    /**
     * Starts the detail screen with the profile id for the item value; request code 1214 is
     * matched in onActivityResult to refresh the highlight.
     */
    final void openProfile(int index) {
        int profileId = index >= 0 && index < profileIds.length ? profileIds[index] : -1;
        Intent intent = new Intent(getActivity(), ProfileDetailActivity.class);

        intent.putExtra("profile_id", profileId);
        startActivityForResult(intent, 1214);
    }

    /**
     * Sets the highlight colour and lock icon on a row view and leaves separator rows untouched,
     * so every item in the list can be passed in.
     */
    private void bindItemView(View item, int index, boolean selected) {
        if (!isSeparator(index)) {
            View colorView = item.findViewById(R.id.list_item_color);
            TextView label = (TextView) item.findViewById(R.id.list_item_text);
            // The accent colour marks the selected row; the other rows get a neutral thumb colour.
            colorView.setBackgroundColor(selected
                ? getResources().getColor(R.color.accent_material_light)
                : getResources().getColor(R.color.switch_thumb_normal_material_dark));
            int profileId = index >= 0 && index < profileIds.length ? profileIds[index] : -1;
            AudioProfile profile = profileStore.getProfile(profileId);
            // A profile whose id is -1 shows no lock icon. Otherwise the lock icon appears only
            // when autoSync is false.
            boolean inAppProfile = profile.id != -1;

            if (!inAppProfile || profile.autoSync) {
                label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock_grey, 0);
            }
        }
    }

    private boolean isSeparator(int index) {
        return index == -2;
    }

    /**
     * Rebuilds the item values from preferences: item 0 and its separator come first only when the
     * normal profile setting is on, and items 1 and 2 always follow.
     */
    private void loadItems() {
        items.clear();
        if (SettingsPrefs.isConnectNormalProfile(getActivity())) {
            items.add(Integer.valueOf(0));
            items.add(Integer.valueOf(-2));
        }
        items.add(Integer.valueOf(1));
        items.add(Integer.valueOf(-2));
        items.add(Integer.valueOf(2));

        rebuildItemViews();
    }

    /**
     * Does nothing until onViewCreated has set itemsList; otherwise it replaces every child view
     * and reallocates itemViews to match items one for one.
     */
    private void rebuildItemViews() {
        if (itemsList != null) {
            itemViews = new View[items.size()];
            itemsList.removeAllViews();
            Iterator iter = items.iterator();
            int i = 0;
            while (iter.hasNext()) {
                int item = ((Integer) iter.next()).intValue();
                itemViews[i] = createItemView(item, itemsList);
                itemsList.addView(itemViews[i]);
                ++i;
            }
        }
    }

    /**
     * Rebinds the existing rows without inflating them again, walking items and itemViews
     * together. Example: with current profile 1 and items 1, -2, 2, the first row is highlighted,
     * the separator is skipped by bindItemView, and the last row is not highlighted.
     */
    final void updateSelection() {
        int currentProfileId = profileStore.getCurrentProfile();
        int i = 0;
        Iterator iter = items.iterator();

        boolean selected;
        while (iter.hasNext()) {
            int index = ((Integer) iter.next()).intValue();
            int profileId = index >= 0 && index < profileIds.length ? profileIds[index] : -1;

            selected = profileId == currentProfileId;

            bindItemView(itemViews[i], index, selected);
            ++i;
        }
    }

    /**
     * Asks before stopping the service: only OK calls stopConnectService through
     * SmartConnectConfirmListener, and Cancel changes nothing.
     */
    final void showSmartConnectConfirm() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setMessage(R.string.alert_dialog_confirm_message_for_smart_connect)
            .setPositiveButton(android.R.string.ok, new SmartConnectConfirmListener(this))
            .setNegativeButton(android.R.string.cancel, null).create();
        dialog.show();
    }

    /**
     * The service flag is stored together with the switch state. Start sets it to true and stop
     * sets it to false.
     */
    final void startConnectService() {
        getActivity().startService(new Intent(getActivity(), AudioConcertService.class));
        SettingsPrefs.setConnectServiceEnabled(getActivity(), true);
        serviceSwitch.setChecked(true);
    }

    /**
     * Mirrors startConnectService: it stops the service, clears the stored flag and unchecks the
     * switch.
     */
    final void stopConnectService() {
        getActivity().stopService(new Intent(getActivity(), AudioConcertService.class));
        SettingsPrefs.setConnectServiceEnabled(getActivity(), false);
        serviceSwitch.setChecked(false);
    }

    /**
     * Registered only while the fragment is resumed, so priority broadcasts refresh the highlight
     * only while the tab is active.
     */
    public void registerPriorityReceiver() {
        getActivity().registerReceiver(priorityReceiver, new IntentFilter(
            "com.velrinor.and.concert.audio" + ".ACTION_CONNECT_PRIORITY_CHANGED"));
    }

    /**
     * An exception from unregistering, such as for a receiver that is not registered, is
     * swallowed.
     */
    public void unregisterPriorityReceiver() {
        try {
            getActivity().unregisterReceiver(priorityReceiver);
        } catch (Exception ignore) {
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 1214:
                // Only RESULT_OK from the profile screen refreshes the highlight.
                if (resultCode == Activity.RESULT_OK) {
                    updateSelection();
                }
                break;
        }
    }

    /**
     * Creates the controller and receiver before any view exists and starts listening for
     * preference changes; onDestroy removes the listener.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileStore = VolumeController.create(getActivity());
        priorityReceiver = new ConnectPriorityReceiver(this);
        SettingsPrefs.registerPrefListener(getActivity(), this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect_tab, container, false);
    }

    public void onDestroy() {
        super.onDestroy();
        SettingsPrefs.unregisterPrefListener(getActivity(), this);
    }

    public void onPause() {
        super.onPause();
        unregisterPriorityReceiver();
    }

    public void onResume() {
        super.onResume();
        updateSelection();
        registerPriorityReceiver();
    }

    /**
     * Only the normal profile setting changes which rows exist, so only that key rebuilds the
     * list.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("connect_use_normal_profile".equals(key)) {
            loadItems();
        }
    }

    /**
     * itemsList must be set before loadItems, or no rows are built; the switch starts from the
     * stored service flag.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemsList = (ViewGroup) view.findViewById(R.id.connect_items_list);
        loadItems();
        serviceSwitch = (SwitchCompat) view.findViewById(R.id.connect_service_switch);
        serviceSwitch.setChecked(SettingsPrefs.isConnectServiceEnabled(getActivity()));
        serviceSwitch.setOnClickListener(new ConnectSwitchClickListener(this));
    }
}
