package com.welnodor.nasfilemanage.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welnodor.nasfilemanage.model.NasBaiduUser;

/**
 * <p>
 * 百度网盘用户表 Mapper 接口
 * </p>
 *
 */
public interface NasBaiduUserMapper extends BaseMapper<NasBaiduUser> {

}
