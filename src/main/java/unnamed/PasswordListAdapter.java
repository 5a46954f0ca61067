package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;

import java.util.ArrayList;

public final class PasswordListAdapter extends ArchiveItem {
    public final MainActivity activity;
    public final ArrayList items = new ArrayList();

    public PasswordListAdapter(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        PasswordViewHolder holder2 = (PasswordViewHolder) holder;
        Account account = (Account) this.items.get(position);
        ImageView imageView = holder2.setDefaultButton;
        holder2.nameText.setText(account.name);
        // Show one bullet per character, capped at 12
        String maskedPassword = account.password.length() > 0
                ? new String(new char[Math.min(account.password.length(), 12)]).replace('\u0000', '•')
                : "";
        holder2.previewText.setText(maskedPassword);
        String defaultId = holder2.adapter.activity.archiveReader.prefs.getString("default_password_id", null);
        String id = account.id;

        boolean isDefault = defaultId != null && defaultId.equals(id);

        holder2.defaultBadge.setVisibility(isDefault ? View.VISIBLE : View.GONE);
        imageView.setColorFilter(isDefault ? 0xFFFFCA28 : Color.LTGRAY);
        imageView.setOnClickListener(new ItemClickListener(holder2, account, 0));
        holder2.itemView.setOnClickListener(new ItemClickListener(holder2, account, 1));
        holder2.editButton.setOnClickListener(new ItemClickListener(holder2, account, 2));
        holder2.deleteButton.setOnClickListener(new ItemClickListener(holder2, account, 3));
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_password, parent, false);
        return new PasswordViewHolder(this, inflate);
    }

    public final void reloadItems() {
        this.items.clear();
        ArrayList arrayList = this.items;

        PasswordVault passwordVault = this.activity.archiveReader;
        ArrayList passwordList;
        synchronized (passwordVault.vaultLock) {
            passwordList = new ArrayList(passwordVault.passwords);
        }
        arrayList.addAll(passwordList);

        notifyDataSetChanged();
    }
}
