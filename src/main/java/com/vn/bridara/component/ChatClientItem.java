/*
 * Builds one chat row from the item_chat_client layout, then runs the base class's view lookup and
 * data fill for the given message.
 */
package com.vn.bridara.component;

import android.content.Context;
import android.view.LayoutInflater;

import com.vn.bridara.R;
import com.vn.bridara.model.ChatModel;

public class ChatClientItem extends ChatItem {

    public ChatClientItem(Context context, ChatModel chatModel) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_chat_client, this,
                true);
        this.chatModel = chatModel;
        init();
        updateData();

    }
}
