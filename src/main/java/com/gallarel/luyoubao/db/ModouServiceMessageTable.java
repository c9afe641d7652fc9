/*
 * Static LitePal access to messages filed under a router id and service id pair. Reads return
 * either all messages for a pair or only the newest by modifytime. Deletes cover all messages, one
 * pair, or a whole router. updateOperatteMsg records an operation result on a message that already
 * has an id.
 */
package com.gallarel.luyoubao.db;

import com.gallarel.luyoubao.model.ModouServiceMessage;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ModouServiceMessageTable {

    public static List<ModouServiceMessage> findMessagesByRouterAndService(int routerId, int serviceId) {
        List<ModouServiceMessage> messages = DataSupport.where("router = ? and service = ?",
                String.valueOf(routerId), String.valueOf(serviceId)).find(ModouServiceMessage.class);
        return messages;
    }

    public static ModouServiceMessage findLastMessage(int routerId, int serviceId) {
        ModouServiceMessage message = null;
        List<ModouServiceMessage> messages = DataSupport.where("router = ? and service = ?",
                String.valueOf(routerId), String.valueOf(serviceId)).order("modifytime desc").find(ModouServiceMessage.class);
        if (messages != null && !messages.isEmpty()) {
            message = messages.get(0);
        }
        return message;
    }

    public static void deleteMessage() {
        // With no condition, this clears messages for every router and service.
        DataSupport.deleteAll(ModouServiceMessage.class);
    }

    public static void deleteMessage(int routerId, int serviceId) {
        DataSupport.deleteAll(ModouServiceMessage.class, "router = ? and service = ?",
                String.valueOf(routerId), String.valueOf(serviceId));
    }

    public static void deleteMessage(int routerId) {
        DataSupport.deleteAll(ModouServiceMessage.class, "router = ?", String.valueOf(routerId));
    }

    public static void updateOperatteMsg(String operatedMsg, ModouServiceMessage modouServiceMessage){
        modouServiceMessage.setOperatedMsg(operatedMsg);
        // Operation state 1 is set together with the text, and the row is written back by its id.
        modouServiceMessage.setOperationState(1);
        modouServiceMessage.update(modouServiceMessage.getId());
    }

}
