package com.zenlavex.lib.wiwo.model;

/**
 * 用于对设备的操作
 *  
 */
public interface DeviceHelper {
      
      /**
       * 锁定
       * @param lockResult
       */
      public void lock(HostHelper.LockResult lockResult);
  
      /**
       * 解锁
       * @param lockResult
       */
      public void unLock(HostHelper.LockResult lockResult);
      
      /**
       * 删除设备
       * 
       *
       */
      void delete(HostHelper.DeleteResult deleteResult); 

      /**
       * 修改名称
       * @param name
       * @param modifyNameResult
       */
      void modifyName(String name, HostHelper.ModifyNameResult modifyNameResult); 
      
      /**
       * 修改密码 
       *
       */
      void modifyPassword(String oldPassword, String newPassword ,HostHelper.ModifyPasswordResult modifyPasswordResult); 
      
      
}
