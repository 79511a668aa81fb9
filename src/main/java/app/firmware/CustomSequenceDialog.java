/*
 * Lets the user build an ordered list of input elements (throttle, brake, single or double button
 * press) and choose a profile, and packs both into one long. The low byte holds the profile index,
 * and each 4-bit nibble above it holds one element code. showCustomSequenceDialog decodes an
 * incoming value into the shared elements list and selectedIndex, and wires a RecyclerView that
 * drags to reorder and swipes to delete. It also opens sub-dialogs for adding elements and picking
 * the profile. On OK the list is re-encoded and passed to every registered SequenceListener, while
 * a refused sequence changes nothing.
 */
package app.firmware;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.ui.AlertDialogBuilder;
import app.util.BitUtils;

import sh.cfw.utility.R;

public class CustomSequenceDialog {
    private Context context;
    private Activity activity;

    /**
     * Shared by reference with SequenceAdapter, so edits from the adapter, the touch callback or
     * addSelectedElement are all seen when the sequence is encoded. It is replaced with a fresh
     * list on each showCustomSequenceDialog call.
     */
    private List elements;
    private RecyclerView recyclerView;
    /**
     * Profile index, read from and written back to the low byte of the encoded value. It also
     * indexes profileNames, so it must stay within that array.
     */
    private int selectedIndex = 0;
    /**
     * Order matters: the add dialog reports the tapped row position, which indexes this array.
     */
    private String[] options = {"Throttle", "Brake", "Button (simple press)", "Button (double press)"};
    private BitUtils messenger;
    private final List<SequenceListener> listeners = new ArrayList<>();

    public interface SequenceListener {
        public void onSequenceChanged(long sequence);
    }

    /**
     * Unknown names map to 0, which decodeSequence treats as an empty slot and drops.
     */
    private static int toCode(String element) {
        switch (element) {
            case "Throttle":
                return 0x02;
            case "Brake":
                return 0x01;
            case "Button (simple press)":
                return 0x03;
            case "Button (double press)":
                return 0x04;
        }
        return 0x00;
    }

    /**
     * Inverse of toCode; any nibble other than 1 to 4 yields an empty string, the marker
     * decodeSequence uses to skip a slot.
     */
    private static String toElementName(int code) {
        switch (code) {
            case 0x02:
                return "Throttle";
            case 0x01:
                return "Brake";
            case 0x03:
                return "Button (simple press)";
            case 0x04:
                return "Button (double press)";
        }
        return "";
    }

    // The low byte keeps the selected profile index; each element takes 4 bits from bit 8 upwards.
    private static long encodeSequence(String[] elements, long baseConfig) {
        // Example: profile 1 with Throttle, Brake, Button (simple press) gives 0x01 | 0x2<<8 |
        // 0x1<<12 | 0x3<<16 = 0x31201. Codes are ORed in, so baseConfig is expected to carry
        // nothing above its low byte.
        long config = baseConfig;
        
        for (int i = 0; i < elements.length; i++) {
            config = config | (((long) toCode(elements[i])) << (i * 4 + 8));
        }

        return config;
    }
    
    private static String[] decodeSequence(long encodedSequence) {
        List<String> elements = new ArrayList<>();
        // Dropping the profile byte leaves 14 nibbles (56 bits), which is why showAddDialog caps
        // the list at 14. Tracing 0x31201: after the shift, 0x312 yields Throttle, Brake, Button
        // (simple press), and the zero nibbles above are skipped.
        long unshifted = encodedSequence >> 8;
        
        for (int i = 0; i < 14; i++) {
            String element = toElementName((int) ((unshifted >> (i * 4)) & 0x000F));
            if (!element.equals("")) {
                elements.add(element);
            }
        }

        return elements.toArray(new String[0]);
    }

    public CustomSequenceDialog(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.messenger = new BitUtils(activity, context);
    }

    /**
     * Displays each string of the list it was given, using R.layout.list_item. It holds that same
     * list, so removeItem also shortens the dialog's elements.
     */
    private static class SequenceAdapter extends RecyclerView.Adapter {
        private List items;

        public static class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.textView);
            }
        }

        public SequenceAdapter(List items) {
            this.items = items;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);
            return new ItemViewHolder(view);
        }

        public void bindItem(ItemViewHolder holder, int position) {
            // The list is raw and items are cast to CharSequence, so only strings may be stored in
            // it.
            holder.textView.setText((CharSequence) items.get(position));
        }

        public void removeItem(int position) {
            // The list shrinks before the notification, so the RecyclerView sees the new size when
            // it animates the removal.
            items.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }
    }

    private void addSelectedElement(DialogInterface dialog, int which) {
        // Nothing is added before showCustomSequenceDialog has created the list and view. which is
        // the tapped row and indexes options.
        if (recyclerView != null) {
            elements.add(options[which]);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

    private void showAddDialog() {
        // Fourteen is the number of 4-bit slots above the profile byte; a fifteenth element would
        // not fit in the long.
        if (elements.size() >= 14) {
            messenger.showToast("Cannot add more than 14 elements");
            return;
        }

        new AlertDialogBuilder(context)
                .setBackground(context.getResources()
                        .getDrawable(R.drawable.alert_dialog_bg))
                .setTitle("Add element")
                .setNegativeButton("Cancel", CustomSequenceDialog::ignoreCancel)
                .setItems(options, this::addSelectedElement)
                .show();
    }

    private void onProfileSelected(View customLayout, String[] profileNames, Handler handler, DialogInterface dialog, int which) {
        // Only records the index and echoes the chosen name in the layout's confirmation text; the
        // sequence is not re-encoded until OK.
        this.selectedIndex = which;
        TextView message = customLayout.findViewById(R.id.confirmation_dialog_textView);
        
         message.setText(profileNames[which]);
         
        // The picker closes 400 ms after a choice instead of at once; the handler belongs to the
        // thread that built the picker.
        handler.postDelayed(() -> {
            CustomSequenceDialog.dismissDialog(dialog);
        }, 400);
    }

    private void showProfilePicker(String[] profileNames, View customLayout) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        
        final Handler handler = new Handler();
        
        // Throws if selectedIndex lies outside profileNames.
        String currentProfileName = profileNames[selectedIndex];
        
        // The lookup goes by name, so with duplicate profile names the first match is checked,
        // which can differ from selectedIndex.
        final int checkedItem = Arrays.asList(profileNames).indexOf(currentProfileName);
        builder.setTitle("Select profile to be applied");
        builder.setSingleChoiceItems(profileNames, checkedItem, 
            (dialog, which) -> onProfileSelected(customLayout, profileNames, handler, dialog, which));
        
        builder.setBackground(context.getResources()
                .getDrawable(R.drawable.alert_dialog_bg));
        builder.create();
        builder.show();
    }

    private void onAddClicked(View v) {
        showAddDialog();
    }

    private void onCustomProfileClicked(String[] profileNames, View customLayout, View v) {
        showProfilePicker(profileNames, customLayout);
    }

    private static void ignoreCancel(DialogInterface dialogInterface, int which) {

    }

    /**
     * Listeners are called in registration order, on the calling thread, each with the same value.
     */
    private void notifyListeners(long encodedSequence) {
        Iterator<SequenceListener> iterator = listeners.iterator();
        
        while (iterator.hasNext()) {
            SequenceListener listener = iterator.next();
            listener.onSequenceChanged(encodedSequence);
        }
    }

    private void onSequenceConfirmed(DialogInterface dialogInterface, int which) {
        // Profile index 0 accepts any number of elements, even none; every other profile needs at
        // least three.
        if (elements.size() < 3 && selectedIndex > 0) {
            messenger.showDialog("Error", "At least 3 inputs must be added", true);
        } else {
            // Encodes the current on-screen order, including any drags and swipes.
            String[] sequence = (String[]) elements.toArray(new String[0]);

            // selectedIndex becomes the low byte of the result.
            notifyListeners(encodeSequence(sequence, selectedIndex));

            dialogInterface.dismiss();
        } 
    }

    public void addListener(SequenceListener fn) {
        listeners.add(fn);
    }

    /**
     * Expects the low byte of encodedSequence to be a valid index into profileNames, since that
     * name is shown straight away.
     */
    public void showCustomSequenceDialog(long encodedSequence, String[] profileNames) {
        View customLayout = activity.getLayoutInflater().inflate(R.layout.dialog_custom_sequence, null);
                
        customLayout.findViewById(R.id.add_element).setOnClickListener(this::onAddClicked);
        
        recyclerView = customLayout.findViewById(R.id.recyclerView);
        // Copied into an ArrayList because Arrays.asList is fixed-size, and this list must grow
        // and shrink.
        elements = new ArrayList<String>(Arrays.asList(CustomSequenceDialog.decodeSequence(encodedSequence)));
        selectedIndex = (int) (encodedSequence & 0xFF);
        
        messenger.setSelectedText(customLayout, R.id.custom_profile, profileNames[selectedIndex]);

        SequenceAdapter adapter = new SequenceAdapter(elements);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        customLayout.findViewById(R.id.custom_profile).setOnClickListener(v -> {
            onCustomProfileClicked(profileNames, customLayout, v);
        });

        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Swaps the two positions in the shared list and moves the row.
                    // ItemTouchHelper reports each step as the row passes a neighbour, so repeated
                    // swaps carry an item along.
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();
                    Collections.swap(elements, fromPosition, toPosition);
                    recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
                    return true;
                }

                @Override
                public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                        float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    View itemView = viewHolder.itemView;

                    // Alpha grows with swipe distance: on a 1000 px wide list, a dX of 500 gives
                    // 127, and a full-width swipe gives 255.
                    int activeColor = Color.argb((int) (Math.abs(dX) / recyclerView.getWidth() * 255), 107, 30, 30);
                    int transparentColor = itemView.getDrawingCacheBackgroundColor();
                    Paint paint = new Paint();
                    
                    // Right swipes fade from the left edge to the finger, and left swipes from the
                    // finger to the right edge. CLAMP fills the rest of the row with the end
                    // colours.
                    paint.setShader(dX > 0 ? new LinearGradient(itemView.getLeft(), itemView.getHeight() / 2, itemView.getLeft() + dX, itemView.getHeight() / 2, transparentColor, activeColor, Shader.TileMode.CLAMP) :
                    new LinearGradient(itemView.getRight() + dX, itemView.getHeight() / 2, itemView.getRight(), itemView.getHeight() / 2, activeColor, transparentColor, Shader.TileMode.CLAMP));

                    // Paints over the whole row bounds after the default drawing.
                    canvas.drawRect(itemView.getLeft(), itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // Either swipe direction deletes. Removal goes through the adapter, so the
                    // shared list and the view change together.
                    int position = viewHolder.getAdapterPosition();
                    ((SequenceAdapter) CustomSequenceDialog.this.recyclerView.getAdapter()).removeItem(position);
                }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);

        itemTouchHelper.attachToRecyclerView(recyclerView);
        
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle("Create custom profile sequence");
        builder.setPositiveButton("OK", this::onSequenceConfirmed);
        builder.setNegativeButton("Cancel", CustomSequenceDialog::ignoreCancel);
        builder.setBackground(context.getResources()
                .getDrawable(R.drawable.alert_dialog_bg));
        builder.setView(customLayout);
        AlertDialog dialog = builder.show();
        // Set after show, so that a refused sequence keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onSequenceConfirmed(dialog, AlertDialog.BUTTON_POSITIVE));
    }
}
