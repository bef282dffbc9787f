/*
 * Wraps the HTTP calls to the Baidu open platform and pan services, to the SDK on the NAS host,
 * and to SDK endpoints on localhost. Most methods append a query template whose {name}
 * placeholders RestTemplate fills, URL-encoded, from the caller's map. Each then issues a GET, or
 * a form-urlencoded POST whose body is a request bean flattened by BeanUtilsExt, and converts the
 * response to the requested class. The methods are static and share one RestTemplate copied from
 * the injected bean in initParam, so they throw NullPointerException if called before Spring has
 * created this component.
 */
package com.welnodor.nasfilemanage.utils;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlListPanVo;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlTransferPanVo;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareVerifyShortUrlPanVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.BaiDuListAllVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.DelBatchWorkSdkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.DownLoadNasSdkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.GetWorkDetailSdkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.UploadPanSdkVo;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Component
public class ApiUtils {
    private static final Logger log = LoggerFactory.getLogger(ApiUtils.class);


    /**
     * Spring-injected instance whose only use is to be copied into the static field below.
     */
    @Resource
    private RestTemplate restTemplates;

    /**
     * Shared by every static method; it stays null until initParam runs.
     */
    public static RestTemplate restTemplate ;


    /**
     * 设备注册接口
     */
    public static <T> T deviceRegister(Map<String, Object> paramMap, Class<T> t) {
        // The map must hold method, device_type and device_addr. RestTemplate throws
        // IllegalArgumentException for a placeholder with no map entry and ignores extra entries.
        StringBuffer sb = new StringBuffer();
        sb.append(GlobalConstants.BAIDU_DEVICE_REGISTER_URL)
                .append("?method={method}")
                .append("&device_type={device_type}")
                .append("&device_addr={device_addr}");
        T result = restTemplate.getForObject(sb.toString(), t, paramMap);
        return result;
    }


    /**
     * 设备绑定
     */
    public static <T> T deviceBind(Map<String, Object> paramMap, Class<T> t) {
        // Same pattern as deviceRegister plus access token, device id and display name;
        // deviceUnbind reuses this base URL without device_name.
        StringBuffer sb = new StringBuffer();
        sb.append(GlobalConstants.BAIDU_DEVICE_BIND_URL)
                .append("?method={method}")
                .append("&access_token={access_token}")
                .append("&device_id={device_id}")
                .append("&device_name={device_name}");
        T result = restTemplate.getForObject(sb.toString(), t, paramMap);
        return result;
    }




    public static String getNasAddress(){
        StringBuffer sb = new StringBuffer();
        sb.append("http").append(":")
                .append("//").append(GlobalConstants.NAS_HOST)
                .append(":").append(GlobalConstants.NAS_PORT);
        return sb.toString();
    }


    /**
     * 向sdk写入access_token
     */
    public static <T> T writeAccessTokenToSdk(Map<String, Object> paramMap, Class<T> t) {
        // Starts from the NAS base address rather than a full configured URL, so the request goes
        // to the SDK on NAS_HOST.
        StringBuffer sb = new StringBuffer(getNasAddress());
        sb.append(GlobalConstants.NAS_REGISTER_URL)
                .append("?method={method}")
                .append("&access_token={access_token}");
        T result = restTemplate.getForObject(sb.toString(), t, paramMap);
        return result;
    }


    /**
     * 向sdk发送固定空间信息
     */
    public static <T> T writeSpaceToSdk(Map<String, Object> paramMap, Class<T> t) {
        // free, total and path come from the map, while type is fixed to quota in the template and
        // cannot be changed by the caller.
        StringBuffer sb = new StringBuffer(getNasAddress());
        sb.append(GlobalConstants.NAS_EVENT_URL)
                .append("?free={free}")
                .append("&total={total}")
                .append("&path={path}")
                .append("&type=quota");
        T result = restTemplate.getForObject(sb.toString(), t, paramMap);
        return result;
    }


    /**
     * 上传文件
     */
    public static <T> T uploadPan(Map<String, Object> paramMap, UploadPanSdkVo vo, Class<T> t) {
        // The routing fields go in the query string and the upload details go in the form body
        // built from vo, both in one POST.
        StringBuffer sb = new StringBuffer();
        sb.append(GlobalConstants.NAS_REMOTE_COMMON_URL)
                .append("?method={method}")
                .append("&access_token={access_token}")
                .append("&device_id={device_id}")
                .append("&rtype={rtype}")
                .append("&rid={rid}")
                .append("&iot_version={iot_version}")
                .append("&auto_sync={auto_sync}");


        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // The HttpEntity holds a map with a form content type, which RestTemplate's form converter
        // writes as key=value pairs.
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity(BeanUtilsExt.objToMultiValueMap(vo), headers);

        T result = restTemplate.postForObject(sb.toString(),request,t,paramMap);
        return result;
    }

    /**
     * 下载文件
     */
    public static <T> T downloadNas(Map<String, Object> paramMap,DownLoadNasSdkVo vo, Class<T> t) {
        StringBuffer sb = new StringBuffer();
        // Differs from uploadPan by the extra type placeholder and the body bean, so the map here
        // also needs a type entry.
        sb.append(GlobalConstants.NAS_REMOTE_COMMON_URL)
                .append("?method={method}")
                .append("&access_token={access_token}")
                .append("&device_id={device_id}")
                .append("&rtype={rtype}")
                .append("&rid={rid}")
                .append("&type={type}")
                .append("&iot_version={iot_version}")
                .append("&auto_sync={auto_sync}");
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String, Object> stringObjectMultiValueMap = BeanUtilsExt.objToMultiValueMap(vo);
        // Logs the whole form body as JSON before sending, so every field of vo appears in the
        // log.
        log.info(JSON.toJSONString(stringObjectMultiValueMap));
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity(stringObjectMultiValueMap, headers);
        T result = restTemplate.postForObject(sb.toString(),request,t,paramMap);
        return result;

    }


    /**
     * 查询全部作业列表
     */
    public static <T> T getWorkList(Map<String, Object> paramMap, Class<T> t) {
        StringBuffer sb = new StringBuffer();
        sb.append(GlobalConstants.NAS_REMOTE_COMMON_URL)
                .append("?method={method}")
                .append("&access_token={access_token}")
                .append("&device_id={device_id}")
                .append("&type={type}")
                .append("&iot_version={iot_version}");
        // status is optional. Its placeholder is added only when the key is in the map, so leaving
        // it out drops the filter instead of failing expansion.
        if(paramMap.containsKey("status")){
            sb.append("&status={status}");
        }
        T forObject = restTemplate.getForObject(sb.toString(), t, paramMap);
        return forObject;
    }

    /**
     * 查询具体作业详情
     */
    public static <T> T getWorkDetailList(Map<String, Object> paramMap,GetWorkDetailSdkVo vo, Class<T> t) {
        // Only method, access token and device id go in the query; the job selection travels in
        // the form body from vo.
        StringBuffer sb = new StringBuffer();
        sb.append(GlobalConstants.NAS_REMOTE_COMMON_URL)
                .append("?method={method}")
                .append("&access_token={access_token}")
                .append("&device_id={device_id}");
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity(BeanUtilsExt.objToMultiValueMap(vo), headers);
        T result = restTemplate.postForObject(sb.toString(), httpEntity, t, paramMap);
        return result;
    }


    /**
     * 暂停,继续,取消,删除操作作业列表
     */
    public static <T> T workControl(Map<String, Object> paramMap, Class<T> t) {
        // A single job is addressed by task_id and the map's action value, and nothing is sent in
        // a body.
        StringBuffer sb = new StringBuffer();
        sb.append(GlobalConstants.NAS_REMOTE_COMMON_URL)
                .append("?method={method}")
                .append("&access_token={access_token}")
                .append("&device_id={device_id}")
                .append("&task_id={task_id}")
                .append("&action={action}")
                .append("&iot_version={iot_version}");
        T result = restTemplate.getForObject(sb.toString(), t, paramMap);
        return result;
    }




    /**
     * 批量删除作业执行
     */
    public static <T> T delBatchWork(Map<String, Object> paramMap,DelBatchWorkSdkVo sdkVo, Class<T> t) {
        // Batch counterpart of workControl: action stays in the query, while the jobs to delete
        // are sent in the form body built from sdkVo.
        StringBuffer sb = new StringBuffer();
        sb.append(GlobalConstants.NAS_REMOTE_COMMON_URL)
                .append("?method={method}")
                .append("&access_token={access_token}")
                .append("&device_id={device_id}")
                .append("&action={action}")
                .append("&iot_version={iot_version}");
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity(BeanUtilsExt.objToMultiValueMap(sdkVo), headers);
        T result = restTemplate.postForObject(sb.toString(),httpEntity,t,paramMap);
        return result;
    }


    /**
     * 解析短链接
     */
    public static <T> T verifyShortUrl(Map<String, Object> map, ShareVerifyShortUrlPanVo vo, Class<T> t) {
        // The three pan share calls share this shape: product, appid, access token and short URL
        // in the query, and the request bean as form body.
        StringBuffer sb = new StringBuffer();
        sb.append(GlobalConstants.PAN_VERIFY_URL)
                .append("?product={product}")
                .append("&appid={appid}")
                .append("&access_token={access_token}")
                .append("&short_url={short_url}");
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity(BeanUtilsExt.objToMultiValueMap(vo), headers);
        T result = restTemplate.postForObject(sb.toString(), httpEntity, t, map);
        return result;
    }


    /**
     * 获取分享短链接文件列表
     */
    public static <T> T shareUrlList(Map<String, Object> map, ShareUrlListPanVo panVo, Class<T> t) {
        StringBuffer sb = new StringBuffer();
        // Hits its own configured URL; the listing options come from panVo in the body.
        sb.append(GlobalConstants.PAN_LIST_URL)
                .append("?product={product}")
                .append("&appid={appid}")
                .append("&access_token={access_token}")
                .append("&short_url={short_url}");
        MultiValueMap<String, Object> multiValueMap = BeanUtilsExt.objToMultiValueMap(panVo);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity(multiValueMap, headers);
        T result = restTemplate.postForObject(sb.toString(), httpEntity, t, map);
        return result;
    }



    /**
     * 转存分享文件到网盘
     */
    public static <T> T shareUrlTransfer(Map<String, Object> map,ShareUrlTransferPanVo vo, Class<T> t) {
        StringBuffer sb = new StringBuffer();
        sb.append(GlobalConstants.PAN_TRANSFER_URL)
                .append("?product={product}")
                .append("&appid={appid}")
                .append("&access_token={access_token}")
                .append("&short_url={short_url}");
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity(BeanUtilsExt.objToMultiValueMap(vo), headers);
        T result = restTemplate.postForObject(sb.toString(), httpEntity, t, map);
        return result;
    }


    /**
     * 查询分享文件转存任务是否完成
     */
    public static <T> T shareUrlTaskQuery(Map<String, Object> map, Class<T> t) {
        StringBuffer sb = new StringBuffer();
        // appid, access_token and task_id must all be in the map; unlike the SDK calls there is no
        // method placeholder.
        sb.append(GlobalConstants.PAN_TASK_QUERY_URL)
                .append("?appid={appid}")
                .append("&access_token={access_token}")
                .append("&task_id={task_id}");
        T forObject = restTemplate.getForObject(sb.toString(), t, map);
        return forObject;
    }



    /**
     * 获取文件增量
     */
    public static <T> T getFileDiff(Map<String, Object> paramMap, Class<T> t) {
        StringBuffer sb = new StringBuffer();
        sb.append(GlobalConstants.NAS_REMOTE_COMMON_URL)
                .append("?method={method}")
                .append("&access_token={access_token}")
                .append("&path={path}")
                .append("&cursor={cursor}")
                .append("&device_id={device_id}")
                .append("&iot_version={iot_version}");
        // Logs the template with its placeholders still unexpanded, so the access token and other
        // map values are not written out.
        log.info("[fileDiff]接口请求:{}",sb.toString());
        T forObject = restTemplate.getForObject(sb.toString(), t, paramMap);
        return forObject;
    }


    /**
     * 获取设备码
     */
    public static <T> T getDeviceCode(Map<String, Object> map, Class<T> t) {
        StringBuffer sb = new StringBuffer();
        // First step of the device-code login. deviceCodeToToken is the second, taking the
        // obtained code through its code placeholder.
        sb.append(GlobalConstants.BAIDU_DEVICE_CODE_URL)
                .append("?response_type={response_type}")
                .append("&client_id={client_id}")
                .append("&scope={scope}");
        T forObject = restTemplate.getForObject(sb.toString(), t, map);
        return forObject;
    }


    /**
     * 用户完成授权后，客户端用device_code获取Access Token
     */
    public static <T> T deviceCodeToToken(Map<String, Object> paramMap, Class<T> t) {
        StringBuffer sb = new StringBuffer();
        // The client secret travels in the query string and is expanded from the map like the
        // other values.
        sb.append(GlobalConstants.BAIDU_CODE_TO_TOKEN_URL)
                .append("?grant_type={grant_type}")
                .append("&code={code}")
                .append("&client_id={client_id}")
                .append("&client_secret={client_secret}");
        T forObject = restTemplate.getForObject(sb.toString(), t, paramMap);
        return forObject;
    }



    /**
     * 获取网盘文件详情
     */
    public static <T> T filemetas(Map<String, Object> paramMap, Class<T> t) {
        StringBuffer sb = new StringBuffer();
        // fsids is one placeholder value, so a JSON array string such as [1,2] is URL-encoded as a
        // whole.
        sb.append(GlobalConstants.BAIDU_FILE_METAS_URL)
                .append("?method={method}")
                .append("&access_token={access_token}")
                .append("&fsids={fsids}");
        T forObject = restTemplate.getForObject(sb.toString(), t, paramMap);
        return forObject;
    }



    /**
     * 获取目录文件列表
     */
    public static <T> T listall(Map<String, Object> paramMap,String pathParam, Class<T> t) {
        StringBuffer sb = new StringBuffer();
        // Reuses the file-metas base URL with a different method value. The path is not a
        // placeholder; it is wrapped in a BaiDuListAllVo and sent in the form body.
        sb.append(GlobalConstants.BAIDU_FILE_METAS_URL)
                .append("?method={method}")
                .append("&access_token={access_token}")
                .append("&recursion={recursion}")
                .append("&start={start}")
                .append("&device_id={device_id}");
        BaiDuListAllVo vo = new BaiDuListAllVo();
        vo.setPath(pathParam);
        HttpHeaders headers = new HttpHeaders();

        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity(BeanUtilsExt.objToMultiValueMap(vo), headers);
        T forObject = restTemplate.postForObject(sb.toString(), request, t, paramMap);
        return forObject;
    }



    /**
     * 通过本地本地接口获取文件列表
     */
    public static <T> T getDeviceFileListLocalUrl(Map<String, Object> map, Class<T> t) {
        StringBuffer sb = new StringBuffer();
        // Local SDK endpoints are reached through localhost and NAS_PORT instead of getNasAddress.
        // They bypass NAS_HOST and work only when the SDK runs on the same machine as this
        // application.
        sb.append("http://localhost:").append(GlobalConstants.NAS_PORT).append("/filelist")
                .append("?path={path}")
                .append("&access_token={access_token}")
                .append("&device_id={device_id}")
                .append("&fs_id={fs_id}")
                .append("&start={start}")
                .append("&limit={limit}")
                .append("&iot_version={iot_version}");
        T forObject = restTemplate.getForObject(sb.toString(), t, map);
        return forObject;
    }

    /**
     * 添加监听的目录
     */
    public static <T> T addWatch(Map<String, Object> map,Class<T> t) {
        StringBuffer sb = new StringBuffer();
        // method selects the watcher operation on the shared /filewatcher path; addWatch, pollFile
        // and unWatch differ only in the placeholders they add.
        sb.append("http://localhost:").append(GlobalConstants.NAS_PORT).append("/filewatcher")
                .append("?method={method}")
                .append("&path={path}")
                .append("&except={except}");
        T forObject = restTemplate.getForObject(sb.toString(), t, map);
        return forObject;
    }

    /**
     *  轮询获取获取监听目录变化信息
     */
    public static <T> T pollFile(Map<String, Object> map,Class<T> t) {
        StringBuffer sb = new StringBuffer();
        // Only method is sent, so the map needs no path for polling.
        sb.append("http://localhost:").append(GlobalConstants.NAS_PORT).append("/filewatcher")
                .append("?method={method}");
        T forObject = restTemplate.getForObject(sb.toString(), t, map);
        return forObject;
    }

    /**
     *  取消监听的目录
     */
    public static <T> T unWatch(Map<String, Object> map,Class<T> t) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://localhost:").append(GlobalConstants.NAS_PORT).append("/filewatcher")
                .append("?method={method}")
                .append("&path={path}");
        T forObject = restTemplate.getForObject(sb.toString(), t, map);
        return forObject;
    }


    /**
     * 解绑设备
     */
    public static <T> T deviceUnbind(Map<String, Object> paramMap, Class<T> t) {
        StringBuffer sb = new StringBuffer();
        // Unbinding reuses the bind URL and sends no device_name.
        sb.append(GlobalConstants.BAIDU_DEVICE_BIND_URL)
                .append("?method={method}")
                .append("&access_token={access_token}")
                .append("&device_id={device_id}");
        T forObject = restTemplate.getForObject(sb.toString(), t, paramMap);
        return forObject;
    }


    /**
     * 被spring构造完后执行
     */
    @PostConstruct
    public void initParam() {
        // Runs once after injection; copying the bean into the static field is what makes the
        // static helpers usable.
        restTemplate = this.restTemplates;
    }




    /**
     * Takes a finished URL with no template variables. Any braces in it are still read as
     * placeholders and fail expansion for lack of values.
     */
    public static <T> T getForObject(String url,Class<T> t) {
        return restTemplate.getForObject(url, t);
    }


}
