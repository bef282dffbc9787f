package com.welnodor.nasfilemanage.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welnodor.nasfilemanage.mapper.NasUserDeviceRefMapper;
import com.welnodor.nasfilemanage.model.NasUserDeviceRef;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

/**
 * 用户-设备-网盘关系表 服务实现类
 */
@Slf4j
@Service
public class NasUserDeviceRefService extends ServiceImpl<NasUserDeviceRefMapper, NasUserDeviceRef>  {

}
