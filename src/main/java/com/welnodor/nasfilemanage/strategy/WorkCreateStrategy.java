/*
 * Contract for turning a queued NAS task into a CreateWorkDto.
 */
package com.welnodor.nasfilemanage.strategy;

import com.welnodor.nasfilemanage.model.NasTaskQueue;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.CreateWorkDto;

public interface WorkCreateStrategy {

    CreateWorkDto createWork(NasTaskQueue nasTaskQueue);

}
