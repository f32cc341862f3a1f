/*
 * Opens a vehicle picker built from the owner's adapter. Picking an item sets owner.vehicleType,
 * updates the transport icon, and dismisses the picker. The owner's vehicleDialogShowing flag
 * prevents stacked pickers and is reset both on cancel and on a pick.
 */
package app.track;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.utils.AppHelper;

public class VehicleClickListener implements View.OnClickListener {

    public final SaveDialogState owner;
	public final ImageView iconView;

    public VehicleClickListener(SaveDialogState owner , ImageView transportIconView) {
		this.owner = owner;
		this.iconView = transportIconView;
	}

	
	
	@Override
	public void onClick(View v) {
		   // Returns early while a picker is already shown, so repeated taps do not stack dialogs.
		   if (owner.vehicleDialogShowing) return;
           owner.vehicleDialogShowing = true;
    
           AlertDialog.Builder builder =
                   new AlertDialog.Builder(
                           owner.context);
           // Cancelling with back or an outside touch skips the item handler, so the flag must be
           // reset here too.
           builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialog) {
                   owner.vehicleDialogShowing = false;
               }
           });

           ListView vehicleList = new ListView(owner.context);
           vehicleList.setCacheColorHint(Color.TRANSPARENT);
           vehicleList.setAdapter(owner.vehicleAdapter);
           builder.setView(vehicleList);

           // The dialog is created before the item listener and held in a final local, so that the
           // anonymous listener can dismiss it.
           final AlertDialog vehicleDialog = builder.create();
           vehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                   System.out.println("position = "+position);
                   
                   // Positions follow the adapter list order built in SaveDialogState. Any other
                   // position leaves vehicleType unchanged.
                   switch (position) {
					case 0:
						   owner.vehicleType = "car";
						break;
					case 1:
						   owner.vehicleType = "bike";
						break;
					case 2:
						   owner.vehicleType = "walk";
						break;
					case 3:
						   owner.vehicleType = "run";
						break;
					case 4:
						   owner.vehicleType = "boat";
						break;
					case 5:
						   owner.vehicleType = "plane";
						break;

					default:
						break;
					}
                   // The icon is refreshed from vehicleType even if the value did not change.
                   iconView.setImageResource(AppHelper.getTransportIcon(owner.vehicleType));
                         
                   vehicleDialog.dismiss();
                   owner.vehicleDialogShowing = false;
               }
           });
           vehicleDialog.show();
		
	}
}
