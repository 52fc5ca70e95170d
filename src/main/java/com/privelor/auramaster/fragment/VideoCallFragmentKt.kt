package com.privelor.auramaster.fragment
