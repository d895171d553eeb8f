/*
 * Holds the comm module's shared constants in nested classes: result codes, send flags and send
 * types, paired request and response command identifiers, system-type names, center and status
 * keys, thread counts and database-mode values. Most command pairs follow one rule: a request
 * value starts with 0X, and its response keeps the same eight digits but starts with 1X. Every
 * String field is static final with a literal value, so it is a compile-time constant that javac
 * copies into each class that reads it. Only the ThreadConfig counts are mutable fields read at
 * run time, and they are the only state the class holds.
 */
package com.zaldero.dadb.comm.constants;

/**
 * Suppresses every compiler warning for the class and all of its nested classes, so odd names or
 * unused constants raise no warnings here.
 */
@SuppressWarnings("all")
public class Constants
{
    /**
     * Has no 0X prefix, unlike the codes below; as a compile-time constant its text is copied into
     * readers at compile time, so a change only reaches classes that are recompiled.
     */
    public  final  static String TRANC_NUM = "transcSerial";
    //执行结果
    public class RetCode{
        /**
         * Result codes are eight digits after a 0X prefix, with the all-zero form for success;
         * compare incoming values with equals, since a String built from received data is not the
         * same object as this literal and == would fail.
         */
        public static final String _SUCCESS = "0X00000000";
        /**
         * This text is identical to SendFlag._FAIL and BUSI_CONTROL.TRANSCATION_EXIST, so a bare
         * value cannot tell which group it belongs to; the caller must already know the context.
         */
        public static final String _FAIL = "0X00000001";
        /**
         * The failure codes run from 1 to 4 after _SUCCESS; a new result code needs a value not
         * yet used in RetCode.
         */
        public static final String _FAIL_AND_ROLLBACK = "0X00000002";//表示执行失败并且回滚
        public static final String _ROLLBACK_EXCEPTION = "0X00000003";//表示回滚异常
        public static final String _DB_EXCEPTION = "0X00000004";//表示数据库异常
        
        /**
         * BUSI_CONTROL is an inner class of the non-static inner class RetCode, but its fields are
         * constant variables, which Java allows there, so reading them needs no instance of either
         * class.
         */
        public final class BUSI_CONTROL{
            /**
             * The meanings are laid out against RetCode here: the 0X00000001 text that RetCode
             * names _FAIL is named TRANSCATION_EXIST in this group.
             */
            public static final String TRANSCATION_EXIST = "0X00000001";
            /**
             * This all-zero value is also the text of RetCode._SUCCESS and SendFlag._SUCCESS.
             */
            public static final String TRANSCATION_NOT_EXIST = "0X00000000";
            
            
            
        }
    }
    
    /**
     * SendFlag repeats the two lowest RetCode values under other names; because the strings are
     * equal, a flag compares equal to the matching RetCode constant as well.
     */
    public class SendFlag{
        public static final String _SUCCESS = "0X00000000";
        public static final String _FAIL = "0X00000001";
    }
    
    /**
     * Send types are eight digits with no 0X prefix, so none of them can equal a RetCode, SendFlag
     * or CommandId value.
     */
    public class SendType{
        /**
         * The values run from 00000000 to 00000004 in declaration order, one per field.
         */
        public static final String _STRING = "00000000";
        public static final String _OBJECT = "00000001";
        public static final String _SYNC = "00000002";
        public  static final String _SYNC_LIST = "00000003";
        /**
         * The highest send type in use is 00000004; a new type needs a value distinct from all
         * five.
         */
        public static final String _STRING_ORIGINAL = "00000004";
    }
    
    
    //接口常量对应值
    public class CommandId{
        
        //ROLL_BACK 回滚命令请求和响应
        public static final String REQ_ROLLBACK = "0X00000010";
        /**
         * This pair shows the rule most commands follow: request 0X00000010 answers with
         * 1X00000010, the same digits with the leading 0 changed to 1.
         */
        public static final String RSP_ROLLBACK = "1X00000010";
        
        //MASTER_COMFIRM 创建远程分片表，master确认节点状态
        public static final String REQ_MASTER_COMFIRM_STATUS = "0X00000021";
        /**
         * Codes 21 to 28 form one group, and every field in it carries the _STATUS suffix in its
         * name.
         */
        public static final String RSP_MASTER_COMFIRM_STATUS = "1X00000021";
        
        //MASTER_BEAT 状态节点发给master的心跳
        public static final String REQ_MASTER_BEAT_STATUS = "0X00000022";
        public static final String RSP_MASTER_BEAT_STATUS = "1X00000022";
        
        //MASTER_SECNODE_REGISTE 二级节点注册
        public static final String REQ_MASTER_SECNODE_REGISTE_STATUS = "0X00000023";
        /**
         * Within the 21 to 28 group each request code is one more than the previous one, from
         * 0X00000021 up to 0X00000028.
         */
        public static final String RSP_MASTER_SECNODE_REGISTE_STATUS = "1X00000023";
        
        //MASTER_GETSECNODES 获取二级节点
        public static final String REQ_MASTER_GETSECNODES_STATUS = "0X00000024";
        public static final String RSP_MASTER_GETSECNODES_STATUS = "1X00000024";
        
        //MASTER_GETPLATS 获取平台
        public static final String REQ_MASTER_GETPLATS_STATUS = "0X00000025";
        public static final String RSP_MASTER_GETPLATS_STATUS = "1X00000025";
        
        //STATUS_MASTER_VOTE 平台间投票
        public static final String REQ_MASTER_VOTE_STATUS = "0X00000026";
        public static final String RSP_MASTER_VOTE_STATUS = "1X00000026";
        
        //MASTER_ROUTER_SYNC 路由同步
        public static final String REQ_MASTER_ROUTER_SYNC_STATUS = "0X00000027";
        public static final String RSP_MASTER_ROUTER_SYNC_STATUS = "1X00000027";
        
        //ISMASTER 是否是MASTER
        public static final String REQ_ISMASTER_STATUS = "0X00000028";
        /**
         * REQ_ISMASTER_STATUS (0X00000028) and REQ_ISMASTER (0X00000032) are separate commands
         * with distinct codes, so a handler must be matched to the exact field and not to the
         * shared ISMASTER wording.
         */
        public static final String RSP_ISMASTER_STATUS = "1X00000028";
        
        /**
         * 中心状态节点命令
         */
        //QUERYPLATFORMBALANCE 查看平台余额
        public static final String REQ_QUERYPLATFORMBALANCE = "0X00000030";
        /**
         * From 0X00000030 a new group begins, and its field names drop the _STATUS suffix used in
         * the 2x group.
         */
        public static final String RSP_QUERYPLATFORMBALANCE= "1X00000030";
        
        //QUERYPLATFORMVALID 查看平台是否生效
        public static final String REQ_QUERYPLATFORMVALID = "0X00000031";
        public static final String RSP_QUERYPLATFORMVALID= "1X00000031";
        
        //ISMASTER 是否是MASTER
        public static final String REQ_ISMASTER = "0X00000032";
        public static final String RSP_ISMASTER = "1X00000032";
        
        //ALIVE_CHECK 节点存活检测
        public static final String REQ_ALIVE_CHECK = "0X00000033";
        public static final String RSP_ALIVE_CHECK = "1X00000033";
        
        //QUERYROUTEARITHMETIC 根据名称查询路由算法
        public static final String REQ_QUERYROUTEARITHMETIC = "0X00000034";
        /**
         * Responses from here on are often named REP_ instead of RSP_; both spellings recur
         * throughout the class, so a response is recognised by its value, not by its field prefix.
         */
        public static final String REP_QUERYROUTEARITHMETIC = "1X00000034";
        
        //ADDROUTEARITHMETIC 添加路由算法
        public static final String REQ_ADDROUTEARITHMETIC = "0X00000035";
        public static final String REP_ADDROUTEARITHMETIC = "1X00000035";
        
        //DELROUTEARITHMETIC 删除路由算法
        public static final String REQ_DELROUTEARITHMETIC = "0X00000036";
        public static final String REP_DELROUTEARITHMETIC = "1X00000036";
        
        //QUERYROUTEARITHMETICID 根据ID查询路由算法
        public static final String REQ_QUERYROUTEARITHMETICBYID = "0X00000037";
        public static final String REP_QUERYROUTEARITHMETICBYID = "1X00000037";
        
        //MODIFYROUTEARITHMETIC 修改路由算法
        public static final String REQ_MODIFYROUTEARITHMETIC = "0X00000038";
        public static final String REP_MODIFYROUTEARITHMETIC = "1X00000038";
        
        //QUERYSTATUSBUSIINESSCONFIG 状态节点维度分页查询对应业务配置
        public static final String REQ_QUERYSTATUSBUSIINESSCONFIG = "0X00000053";
        /**
         * The 5x codes are declared out of numeric order (53, 52, 55, then 50 and 51), and
         * 0X00000054 is assigned nowhere in the class, so declaration order does not show which
         * codes are free; search the whole class before choosing a new one.
         */
        public static final String REP_QUERYSTATUSBUSIINESSCONFIG = "1X00000053";
        
        //ADDTATUSBUSIINESSCONFIG 状态节点维度添加对应业务
        public static final String REQ_ADDTATUSBUSIINESSCONFIG = "0X00000052";
        public static final String REP_ADDTATUSBUSIINESSCONFIG = "1X00000052";
        
        //DELTATUSBUSIINESSCONFIG 状态节点维度删除对应业务
        public static final String REQ_DELTATUSBUSIINESSCONFIG = "0X00000055";
        public static final String REP_DELTATUSBUSIINESSCONFIG = "1X00000055";
        
        //CHARGEMASTER 修改MASTER 状态
        public static final String REQ_CHARGEMASTER = "0X00000050";
        public static final String REP_CHARGEMASTER = "1X00000050";
        
        //QUERYROUTERELATION 查询路由关系
        public static final String REQ_QUERYROUTERELATION = "0X00000051";
        public static final String REP_QUERYROUTERELATION = "1X00000051";
        
        //CLIENTGETSTATUSINFO 客户端获取状态节点信息
        public static final String REQ_CLIENTGETSTATUSINFO = "0X00000039";
        /**
         * After the 5x block the numbering drops back to 0X00000039 and climbs again from there.
         */
        public static final String REP_CLIENTGETSTATUSINFO = "1X00000039";
        
        //CLIENTGETVNODEINFO 客户端获取虚拟节点信息
        public static final String REQ_CLIENTGETVNODEINFO = "0X00000040";
        public static final String REP_CLIENTGETVNODEINFO = "1X00000041";
        
        //QUERYSTATUS 自动平台部署第一步，分表分库路由列表查询
        public static final String REQ_QUERYSTATUS = "0X00000044";
        public static final String REP_QUERYPLATFORMVALID = "0X00000045";
        
        //QUERYTABLE 自动平台部署第中心管理一级页面--查询表
        public static final String REQ_QUERYTABLE = "0X00000046";
        public static final String REP_QUERYTABLE = "1X00000046";
        
        //QUERYTABLEDETAIL 自动平台部署第中心管理二级页面--查询表的关联表
        public static final String REQ_QUERYTABLEDETAIL = "0X00000047";
        public static final String REP_QUERYTABLEDETAIL = "1X00000047";
        
        //REQ_TORELATIONMERGE 到路由关系合并页面
        public static final String REQ_TORELATIONMERGE = "0X00000048";
        public static final String REP_TORELATIONMERGE = "1X00000048";
        
        //REQ_RELATIONMERGE 合并关联关系
        public static final String REQ_RELATIONMERGE = "0X00000049";
        public static final String REP_RELATIONMERGE = "1X00000049";
        
        //REQ_CTOSTATUS_ALIVE_CHECK 从中心向状态节点检测存活
        public static final String REQ_CTOSTATUS_ALIVE_CHECK = "0X00000042";
        /**
         * 0X00000042 and 0X00000043 are declared after 0X00000049 although they are numerically
         * lower.
         */
        public static final String REP_CTOSTATUS_ALIVE_CHECK = "1X00000042";
        
        //REQ_SERVER_DB_CLOSE 服务端数据库关闭
        public static final String REQ_SERVER_DB_CLOSE = "0X00000043";
        /**
         * This response is named RSP_ while its neighbours use REP_; a value comparison sees only
         * the 1X text.
         */
        public static final String RSP_SERVER_DB_CLOSE = "1X00000043";
        
        //QUERYCENTER 自动平台部署第中心管理一级页面--查询中心
        public static final String REQ_QUERYCENTER = "0X00000056";
        /**
         * From 0X00000056 onward the request codes rise by exactly one with each declared pair,
         * without gaps, up to the last command in the class.
         */
        public static final String REP_QUERYCENTER = "1X00000056";
        
        //REQ_TOCENTERMERGE 到中心合并页面
        public static final String REQ_TOCENTERMERGE = "0X00000057";
        public static final String REP_TOCENTERMERGE = "1X00000057";
        
        //REQ_CENTERMERGE 合并关联关系
        public static final String REQ_CENTERMERGE = "0X00000058";
        public static final String REP_CENTERMERGE = "1X00000058";
        
        //REQ_QUERYCLIENTCONFIG 查询客户端部署
        public static final String REQ_QUERYCLIENTCONFIG = "0X00000059";
        public static final String REP_QUERYCLIENTCONFIG = "1X00000059";
        
        //REQ_QUERYCLIENTCONFIGDETAIL 查询客户端部署明细
        public static final String REQ_QUERYCLIENTCONFIGDETAIL  = "0X00000060";
        public static final String REP_QUERYCLIENTCONFIGDETAIL = "1X00000060";
        
        //REQ_UPDATECLIENTCONFIG 编辑客户端部署
        public static final String REQ_UPDATECLIENTCONFIG  = "0X00000061";
        public static final String REP_UPDATECLIENTCONFIG = "1X00000061";
        
        //REQ_GETROUTE 查询可用的路由列表
        public static final String REQ_GETROUTE  = "0X00000062";
        /**
         * REQ_GETROUTE (62) and REQ_ALLGETROUTE (64) are separate commands, with REQ_OPERATESERVER
         * (63) between them.
         */
        public static final String REP_GETROUTE = "1X00000062";
        
        //REQ_OPERATESERVER 操作服务端状态
        public static final String REQ_OPERATESERVER  = "0X00000063";
        public static final String REP_OPERATESERVER = "1X00000063";
        
        //REQ_ALLGETROUTE 查询所有可用的路由列表
        public static final String REQ_ALLGETROUTE  = "0X00000064";
        public static final String REP_ALLGETROUTE = "1X00000064";
        
        //REQ_OPERATELINUX 服务端linux操作
        public static final String REQ_OPERATELINUX  = "0X00000065";
        public static final String REP_OPERATELINUX = "1X00000065";
        
        //REQ_GETALLPROCESSES 服务端查询linux进程
        public static final String REQ_GETALLPROCESSES  = "0X00000066";
        public static final String REP_GETALLPROCESSES = "1X00000066";
        
        //REQ_GETALLDATASOURCE 查询管理平台
        public static final String REQ_GETALLDATASOURCE  = "0X00000067";
        /**
         * Codes 67 to 71 form one set of list, fetch-by-id, add, update and delete commands; the
         * center commands 73 to 77 form a similar set in a different order.
         */
        public static final String REP_GETALLDATASOURCE = "1X00000067";
        
        //REQ_GETDATASOURCEBYID 根据ID查询管理平台
        public static final String REQ_GETDATASOURCEBYID  = "0X00000068";
        public static final String REP_GETDATASOURCEBYID = "1X00000068";
        
        //REQ_ADDDATASOURCE 添加管理平台
        public static final String REQ_ADDDATASOURCE  = "0X00000069";
        public static final String REP_ADDDATASOURCE = "1X00000069";
        
        //REQ_UPDATEDATASOURCE 修改管理平台
        public static final String REQ_UPDATEDATASOURCE  = "0X00000070";
        public static final String REP_UPDATEDATASOURCE = "1X00000070";
        
        //REQ_DELDATASOURCE 删除管理平台
        public static final String REQ_DELDATASOURCE  = "0X00000071";
        public static final String REP_DELDATASOURCE = "1X00000071";
        
        //REQ_GETALLINFO 获取全部信息
        public static final String REQ_GETALLINFO  = "0X00000072";
        public static final String REP_GETALLINFO = "1X00000072";
        
        //REQ_ADDCENTER 添加中心
        public static final String REQ_ADDCENTER  = "0X00000073";
        public static final String REP_ADDCENTER = "1X00000073";
        
        //REQ_DELCENTER 删除中心
        public static final String REQ_DELCENTER  = "0X00000074";
        public static final String REP_DELCENTER = "1X00000074";
        
        //REQ_UPDATECENTER 修改中心
        public static final String REQ_UPDATECENTER  = "0X00000075";
        public static final String REP_UPDATECENTER = "1X00000075";
        
        //REQ_QUERYCENTERBYID 根据ID查询中心
        public static final String REQ_QUERYCENTERBYID  = "0X00000076";
        public static final String REP_QUERYCENTERBYID = "1X00000076";
        
                //REQ_ALLCENTER 查询所有中心
        public static final String REQ_ALLCENTER  = "0X00000077";
        public static final String REP_ALLCENTER = "1X00000077";
        
        //REQ_GETLOCALADDRESS 获取本机IP及端口
        public static final String REQ_GETLOCALADDRESS  = "0X00000078";
        public static final String REP_GETLOCALADDRESS = "1X00000078";
        
        /**
         * 以下为服务端模块的接口ID
         */
        public static final String REQ_GETALLCLIENTINFO  = "0X00000079";
        /**
         * The server-module commands continue the same numbering as the commands above, with no
         * restart, so the two modules share one sequence of codes in this class.
         */
        public static final String REP_GETALLCLIENTINFO = "1X00000079";
        
        //REQ_OPERATESTATUSBUSINESSCONFIG 操作状态节点业务配置
        public static final String REQ_OPERATESTATUSBUSINESSCONFIG  = "0X00000080";
        public static final String REP_OPERATESTATUSBUSINESSCONFIG = "1X00000080";
        
        //REQ_ADDCLIENTINFO 增加业务系统信息
        public static final String REQ_ADDCLIENTINFO  = "0X00000081";
        public static final String REP_ADDCLIENTINFO = "1X00000081";
        
        //REQ_UPDATECLIENTINFO 修改业务系统信息
        public static final String REQ_UPDATECLIENTINFO  = "0X00000082";
        public static final String REP_UPDATECLIENTINFO = "1X00000082";
        
        //REQ_QUERYCLIENTINFO 查询业务系统信息
        public static final String REQ_QUERYCLIENTINFO  = "0X00000083";
        public static final String REP_QUERYCLIENTINFO = "1X00000083";
        
        //REQ_DELCLIENTINFO 删除业务系统信息
        public static final String REQ_DELCLIENTINFO  = "0X00000084";
        /**
         * The client-info commands 81 to 84 add, update, query and delete, while the list request
         * sits apart at 79.
         */
        public static final String REP_DELCLIENTINFO = "1X00000084";
        
        //REQ_BACKUPDATASOURCE 管理平台数据备份
        public static final String REQ_BACKUPDATASOURCE  = "0X00000085";
        public static final String REP_BACKUPDATASOURCE = "1X00000085";
        
        //REQ_GETDATASOURCEBLURRY 模糊查询管理平台数据
        public static final String REQ_GETDATASOURCEBLURRY  = "0X00000086";
        public static final String REP_GETDATASOURCEBLURRY = "1X00000086";
        
        //REQ_GETSERVICER 查询服务端
        public static final String REQ_GETSERVICER  = "0X00000087";
        public static final String REP_GETSERVICER = "1X00000087";
        
        //REQ_GETLOCALPID 查询服务端进程id
        public static final String REQ_GETLOCALPID  = "0X00000088";
        public static final String REP_GETLOCALPID = "1X00000088";
        
        //REQ_EXECUTESQL 执行SQL
        public static final String REQ_EXECUTESQL  = "0X00000089";
        public static final String REP_EXECUTESQL = "1X00000089";
        
        //REQ_CONNECTIONPOOL 链接池操作
        public static final String REQ_CONNECTIONPOOL  = "0X00000090";
        public static final String REP_CONNECTIONPOOL = "1X00000090";
        
        //REQ_QUERYCUTCOMPUTE 查询集群计算的词条数据
        public static final String REQ_QUERYCUTCOMPUTE  = "0X00000091";
        public static final String REP_QUERYCUTCOMPUTE = "1X00000091";
        
        //REQ_ADDCUTCOMPUTE 添加集群计算数据
        public static final String REQ_ADDCUTCOMPUTE  = "0X00000092";
        public static final String REP_ADDCUTCOMPUTE = "1X00000092";
        
        //REQ_QUERYCUTCOMPUTEBYID 根据ID查询集群计算的词条数据
        public static final String REQ_QUERYCUTCOMPUTEBYID  = "0X00000093";
        /**
         * The cluster-compute commands 91 to 95 cover query, add, query by id, update by id and
         * batch delete.
         */
        public static final String REP_QUERYCUTCOMPUTEBYID = "1X00000093";
        
        //REQ_UPDATECUTCOMPUTEBYID 根据ID更新集群计算的词条数据
        public static final String REQ_UPDATECUTCOMPUTEBYID  = "0X00000094";
        public static final String REP_UPDATECUTCOMPUTEBYID = "1X00000094";
        
        //REQ_BATCHDELCUTCOMPUTE 批量删除集群计算的词条数据
        public static final String REQ_BATCHDELCUTCOMPUTE  = "0X00000095";
        public static final String REP_BATCHDELCUTCOMPUTE = "1X00000095";
        
        //REQ_ENCRYPT 加密
        public static final String REQ_ENCRYPT  = "0X00000096";
        public static final String REP_ENCRYPT = "1X00000096";
        
        //REQ_DENCRYPT 解密
        public static final String REQ_DENCRYPT  = "0X00000097";
        public static final String REP_DENCRYPT = "1X00000097";
        
        //REQ_GETPUBEXITROUTES 获取公共ip和已有路由
        public static final String REQ_GETPUBEXITROUTES  = "0X00000098";
        public static final String REP_GETPUBEXITROUTES = "1X00000098";
        
        //REQ_ADDRELATION 已通过关联关系添加路由
        public static final String REQ_ADDRELATION  = "0X00000099";
        public static final String REP_ADDRELATION = "1X00000099";
        
        //REQ_DELRELATION 已通过关联关系删除路由
        public static final String REQ_DELRELATION  = "0X00000100";
        /**
         * After 0X00000099 comes 0X00000100, so the digits count in decimal despite the 0X prefix;
         * a new code continues that decimal sequence.
         */
        public static final String REP_DELRELATION = "1X00000100";
        
        public static final String REQ_QUERY_ALL_TABLE_CENTER  = "0X00000101";
        /**
         * From here on the pairs have no line comment, so the field name is the only description
         * of each command.
         */
        public static final String REP_QUERY_ALL_TABLE_CENTER = "1X00000101";

        public static final String REQ_QUERY_REGISTED_SQL  = "0X00000102";
        /**
         * The REGISTED_SQL commands take 102 to 105 and 107 to 109, with REQ_CHECKEXTENDID at 106
         * between them.
         */
        public static final String REP_QUERY_REGISTED_SQL = "1X00000102";

        public static final String REQ_ADD_REGISTED_SQL  = "0X00000103";
        public static final String REP_ADD_REGISTED_SQL = "1X00000103";

        public static final String REQ_DEL_REGISTED_SQL  = "0X00000104";
        public static final String REP_DEL_REGISTED_SQL = "1X00000104";

        public static final String REQ_UPDATE_REGISTED_SQL  = "0X00000105";
        public static final String REP_UPDATE_REGISTED_SQL = "1X00000105";

        public static final String REQ_CHECKEXTENDID = "0X00000106";
        public static final String REP_CHECKEXTENDID = "1X00000106";

        public static final String REQ_QUERY_REGISTED_SQL_BYID = "0X00000107";
        public static final String REP_QUERY_REGISTED_SQL_BYID = "1X00000107";

        public static final String REQ_UPDATE_AUTHORITY_REGISTED_SQL = "0X00000108";
        public static final String REP_UPDATE_AUTHORITY_REGISTED_SQL = "1X00000108";

        public static final String REQ_QUERY_REGISTED_SQL_BY_STATEMENT = "0X00000109";
        public static final String REP_QUERY_REGISTED_SQL_BY_STATEMENT = "1X00000109";

        public static final String REQ_SQL_TEST = "0X00000110";
        /**
         * REQ_SQL_TEST at 110 closes the REGISTED_SQL run before the version commands begin.
         */
        public static final String REP_SQL_TEST = "1X00000110";

        /** 数据源版本相关接口 **/
        public static final String REQ_UPDATE_VERSION          = "0X00000111";
        /**
         * The two version commands mix REP_ and RSP_ names, yet both responses carry the 1X form.
         */
        public static final String REP_UPDATE_VERSION          = "1X00000111";

        public static final String REQ_CHECK_DATASOURCE_VERSION = "0X00000112";
        public static final String RSP_CHECK_DATASOURCE_VERSION = "1X00000112";

        public static final String REQ_GETALLSHARDING ="0X00000113";
        /**
         * The sharding commands come in four sets of five: plain sharding 113 to 117, groups 118
         * to 122, tables 123 to 127 and maps 128 to 132, each in the order get-all, add,
         * query-by-id, update, delete.
         */
        public static final String RSP_GETALLSHARDING ="1X00000113";

        public static final String REQ_ADDSHARDING ="0X00000114";
        public static final String RSP_ADDSHARDING ="1X00000114";

        public static final String REQ_QUERYSHARDINGBYID ="0X00000115";
        public static final String RSP_QUERYSHARDINGBYID ="1X00000115";

        public static final String REQ_UPDAGTESHARDING ="0X00000116";
        public static final String RSP_UPDAGTESHARDING ="1X00000116";

        public static final String REQ_DELSHARDING ="0X00000117";
        public static final String RSP_DELSHARDING ="1X00000117";

        public static final String REQ_GETALLSHARDING_GROUP ="0X00000118";
        /**
         * The group set repeats the sharding field names with a _GROUP suffix and keeps the same
         * five-step order.
         */
        public static final String RSP_GETALLSHARDING_GROUP ="1X00000118";

        public static final String REQ_ADDSHARDING_GROUP ="0X00000119";
        public static final String RSP_ADDSHARDING_GROUP ="1X00000119";

        public static final String REQ_QUERYSHARDING_GROUP_BYID ="0X00000120";
        public static final String RSP_QUERYSHARDING_GROUP_BYID ="1X00000120";

        public static final String REQ_UPDAGTESHARDING_GROUP ="0X00000121";
        public static final String RSP_UPDAGTESHARDING_GROUP ="1X00000121";

        public static final String REQ_DELSHARDING_GROUP ="0X00000122";
        public static final String RSP_DELSHARDING_GROUP ="1X00000122";


        public static final String REQ_GETALLSHARDING_TABLE ="0X00000123";
        /**
         * The table set uses a _TABLE suffix on the same five names.
         */
        public static final String RSP_GETALLSHARDING_TABLE ="1X00000123";

        public static final String REQ_ADDSHARDING_TABLE ="0X00000124";
        public static final String RSP_ADDSHARDING_TABLE ="1X00000124";

        public static final String REQ_QUERYSHARDING_TABLE_BYID ="0X00000125";
        public static final String RSP_QUERYSHARDING_TABLE_BYID ="1X00000125";

        public static final String REQ_UPDAGTESHARDING_TABLE ="0X00000126";
        public static final String RSP_UPDAGTESHARDING_TABLE ="1X00000126";

        public static final String REQ_DELSHARDING_TABLE ="0X00000127";
        public static final String RSP_DELSHARDING_TABLE ="1X00000127";

        public static final String REQ_GETALLSHARDING_MAP ="0X00000128";
        /**
         * The map set uses a _MAP suffix and ends the run at 132.
         */
        public static final String RSP_GETALLSHARDING_MAP ="1X00000128";

        public static final String REQ_ADDSHARDING_MAP ="0X00000129";
        public static final String RSP_ADDSHARDING_MAP ="1X00000129";

        public static final String REQ_QUERYSHARDING_MAP_BYID ="0X00000130";
        public static final String RSP_QUERYSHARDING_MAP_BYID ="1X00000130";

        public static final String REQ_UPDAGTESHARDING_MAP ="0X00000131";
        public static final String RSP_UPDAGTESHARDING_MAP ="1X00000131";

        public static final String REQ_DELSHARDING_MAP ="0X00000132";
        public static final String RSP_DELSHARDING_MAP ="1X00000132";

        public static final String REQ_GETPRACTICABLEHASHVAL="0X00000133";
        /**
         * 0X00000133 stands alone after the map set and belongs to none of the four sharding sets.
         */
        public static final String RSP_GETPRACTICABLEHASHVAL="1X00000133";

        //dadb监控 增删改查
        public static final String REQ_GETALLDADB_SYN = "0X00000134";
        /**
         * The DADB_SYN commands 134 to 138 follow the same get-all, add, query-by-id, update,
         * delete order as the sharding sets.
         */
        public static final String RSP_GETALLDADB_SYN = "1X00000134";

        public static final String REQ_ADDDADB_SYN = "0X00000135";
        public static final String RSP_ADDDADB_SYN= "1X00000135";

        public static final String REQ_QUERYDADB_SYN_BYID = "0X00000136";
        public static final String RSP_QUERYDADB_SYN_BYID = "1X00000136";

        public static final String REQ_UPDAGTEDADB_SYN = "0X00000137";
        public static final String RSP_UPDAGTEDADB_SYN = "1X00000137";

        public static final String REQ_DELDADB_SYN = "0X00000138";
        public static final String RSP_DELDADB_SYN = "1X00000138";

        public static final String REQ_GET_ALL_DSGROUP_FOR_DADBSYN = "0X00000139";
        /**
         * The sixth command at 139 is named REP_ for its response, unlike the RSP_ names of the
         * five before it.
         */
        public static final String REP_GET_ALL_DSGROUP_FOR_DADBSYN = "1X00000139";

        /** 数据源账号密码相关 **/
        public static final String REQ_GET_DATASOURCE_USERNAME          = "0X00000140";
        /**
         * Codes 140, 141 and 142 are single pairs, each unrelated to a set.
         */
        public static final String RSP_GET_DATASOURCE_USERNAME          = "1X00000140";

        /** 获取当前节点ip列表 **/
        public static final String REQ_GET_STATUS_IPS          = "0X00000141";
        public static final String RSP_GET_STATUS_IPS          = "1X00000141";

        /** 用户认证相关 **/
        public static final String REQ_USER_AUTH                 = "0X00000142";
        public static final String RSP_USER_AUTH                 = "1X00000142";

        /** dadb用户相关接口 **/
        public static final String REQ_GET_ALL_DADB_USER                 = "0X00000143";
        /**
         * The user commands 143 to 147 follow the same five-step order: get-all, add, get-by-id,
         * update, delete.
         */
        public static final String RSP_GET_ALL_DADB_USER                 = "1X00000143";

        public static final String REQ_ADD_DADB_USER                     = "0X00000144";
        public static final String RSP_ADD_DADB_USER                     = "1X00000144";

        public static final String REQ_GET_DADB_USER_BYID                = "0X00000145";
        public static final String RSP_GET_DADB_USER_BYID                = "1X00000145";

        public static final String REQ_UPDATE_DADB_USER                  = "0X00000146";
        public static final String RSP_UPDATE_DADB_USER                  = "1X00000146";

        public static final String REQ_DEL_DADB_USER                     = "0X00000147";
        public static final String RSP_DEL_DADB_USER                     = "1X00000147";

        /** sql扩展 **/
        public static final String REQ_QUERY_ALL_RUNNING_SQL                   = "0X00000148";
        /**
         * Codes 148 and 149 form a two-command pair for running SQL: a query and a kill.
         */
        public static final String RSP_QUERY_ALL_RUNNING_SQL                   = "1X00000148";

        public static final String REQ_KILL_RUNNING_SQL                        = "0X00000149";
        public static final String RSP_KILL_RUNNING_SQL                        = "1X00000149";

        /** SERVER_EXTEND扩展 **/
        public static final String REQ_GET_ALL_SERVER_EXTEND                   = "0X00000150";
        /**
         * The SERVER_EXTEND commands 150 to 154 follow the five-step order again.
         */
        public static final String RSP_GET_ALL_SERVER_EXTEND                   = "1X00000150";

        public static final String REQ_ADD_SERVER_EXTEND                       = "0X00000151";
        public static final String RSP_ADD_SERVER_EXTEND                       = "1X00000151";

        public static final String REQ_QUERY_SERVER_EXTEND_BY_ID               = "0X00000152";
        public static final String RSP_QUERY_SERVER_EXTEND_BY_ID               = "1X00000152";

        public static final String REQ_UPDATE_SERVER_EXTEND                    = "0X00000153";
        public static final String RSP_UPDATE_SERVER_EXTEND                    = "1X00000153";

        public static final String REQ_DEL_SERVER_EXTEND                       = "0X00000154";
        public static final String RSP_DEL_SERVER_EXTEND                       = "1X00000154";

        /** GROUP_EXTEND扩展 **/
        public static final String REQ_GET_ALL_GROUP_EXTEND                   = "0X00000155";
        /**
         * The GROUP_EXTEND commands 155 to 159 mirror the SERVER_EXTEND set name for name.
         */
        public static final String RSP_GET_ALL_GROUP_EXTEND                   = "1X00000155";

        public static final String REQ_ADD_GROUP_EXTEND                       = "0X00000156";
        public static final String RSP_ADD_GROUP_EXTEND                       = "1X00000156";

        public static final String REQ_QUERY_GROUP_EXTEND_BY_ID               = "0X00000157";
        public static final String RSP_QUERY_GROUP_EXTEND_BY_ID               = "1X00000157";

        public static final String REQ_UPDATE_GROUP_EXTEND                    = "0X00000158";
        public static final String RSP_UPDATE_GROUP_EXTEND                    = "1X00000158";

        public static final String REQ_DEL_GROUP_EXTEND                       = "0X00000159";
        public static final String RSP_DEL_GROUP_EXTEND                       = "1X00000159";

        /** HA REFRESH **/
        public static final String REQ_MASTER_HA_CONFIG            = "0X00000160";
        /**
         * 0X00000160 is the highest request code in the class; a new command takes the next unused
         * decimal code, and its response repeats the digits with a 1X prefix.
         */
        public static final String RSP_MASTER_HA_CONFIG            = "1X00000160";

    }

    /**
     * 系统类型
     */
    public class SystemType{
        /**
         * Each value equals its field name in upper case, and String comparison is case-sensitive,
         * so "client" would not match CLIENT.
         */
        public final static String CLIENT = "CLIENT";
        public final static String SERVER = "SERVER";
        public final static String STATUS = "STATUS";
    }
    
    /**
     * center模块的常量类
     */
    public class CenterConst{
        /**
         * The values mix styles: REGION_ID and BILL_ID hold camel-case text that differs from
         * their field names, while STAFF_ID and CENTER_INFO hold their own names, so each text
         * must be used exactly as written.
         */
        public static final String REGION_ID = "RegionId";
        public static final String BILL_ID = "BillId";
        public static final String STAFF_ID = "STAFF_ID";
        public static final String CENTER_INFO = "CENTER_INFO";
    }

    public class Redis{
        /**
         * Two plain string values with no code format; like every String here they are inlined
         * into readers at compile time.
         */
        public static final String REDIS_BELONG_GROUP = "AOP_BASE";
        public static final String REDIS_LOAD_CODE_CONFIG = "keyBoMap";
    }
    
    public class StatusNode{
      /**
       * Both values are lower or camel case, unlike the upper-case field names that hold them.
       */
      public static final String RULE_INFO  = "rule";
      public static final String STATUS_INFO  = "statusInfo";
    }

    /**
     * 地址常量类
     */
    public class address {
        //本机地址
        public final static String LOACLIP = "127.0.0.1";
    }

    /**
     * Unlike the other groups, this is a static nested class whose int fields are not final: they
     * are not compile-time constants, so readers see the current value when they read it, and any
     * code may reassign it at run time. The asynchronous counts all start at 100, the single
     * synchronous update count at 30, and the synchronous batch counts at 20.
     */
    public static class ThreadConfig{
        /**
         * 异步批量保存线程数
         */
        public static int asyncSaveThreadNum=100;
        /**
         * 异步更新线程数
         */
        public static int asyncDBOperThreadNum=100;
        /**
         * 同步更新
         */
        public static int dbOperThreadNum=30;
        /**
         * 异步批量线程数
         */
        public static int asyncBatchThreadNum=100;
        /**
         * 同步批量更新
         */
        public static int dbBatchOperThreadNum=20;
        /**
         * 同步批量
         */
        public static int batchSaveThreadNum=20;
    }

    /**
     * READ_ONLY is "R" and READ_WRITE is "WR", so an equals test tells them apart, and neither is
     * a prefix of the other.
     */
    public class DBOpMode{
        public static final String READ_ONLY = "R";//只读（查询）
        public static final String READ_WRITE = "WR";//读写
    }

    /**
     * The schema name is lower-case "default"; an exact comparison will not match "DEFAULT".
     */
    public class DBConstant{
        public static final String DEFAULT_SCHEMA_NAME = "default";
    }
}
