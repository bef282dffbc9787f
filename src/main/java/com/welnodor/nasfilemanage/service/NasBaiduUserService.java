/*
 * Resolves stored user rows into LoginDto objects keyed by row id, by passing each row's
 * authorization value to UserUtils.getCurrentUser. Row access comes from the MyBatis-Plus
 * ServiceImpl base over NasBaiduUserMapper.
 */
package com.welnodor.nasfilemanage.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welnodor.nasfilemanage.mapper.NasBaiduUserMapper;
import com.welnodor.nasfilemanage.model.NasBaiduUser;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.utils.UserUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.springframework.stereotype.Service;

@Service
public class NasBaiduUserService extends ServiceImpl<NasBaiduUserMapper, NasBaiduUser> {

    /**
     * Never returns null. Ids with no row, and rows whose authorization yields an empty LoginDto,
     * are left out, so the map can hold fewer keys than userIds.
     */
    public Map<Long, LoginDto> getLoginDtoByUserIds(List<Long> userIds) {
        Map<Long, LoginDto> map = new HashMap<>();
        List<NasBaiduUser> nasBaiduUsers = listByIds(userIds);
        if(CollectionUtils.isEmpty(nasBaiduUsers)) {
            return map;
        }
        for (NasBaiduUser item : nasBaiduUsers) {
            String authorization = item.getAuthorization();
            LoginDto currentUser = UserUtils.getCurrentUser(authorization);
            if(ObjectUtils.isEmpty(currentUser)) {
                continue;
            }
            map.put(item.getId(), currentUser);
        }
        return map;
    }
}
