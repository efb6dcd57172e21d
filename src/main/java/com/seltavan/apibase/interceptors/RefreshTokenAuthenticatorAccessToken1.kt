package com.seltavan.apibase.interceptors
