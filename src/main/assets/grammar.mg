{
	"main": [
		{"name": "command", "data": ["<call>", "<sms>", "<app>", "<music>", "<hello>", "<confirm>", "<select>"]}
	],
	"tag": [
		{"name": "please", "data": ["请", "帮我", "麻烦"]}
	],
	"action": [
		{"name": "call", "data": ["打电话给<Contact>", "<please>打电话给<Contact>", "给<Contact>打电话", "呼叫<Contact>"]},
		{"name": "sms", "data": ["发短信给<Contact>", "<please>发短信给<Contact>", "给<Contact>发短信"]},
		{"name": "app", "data": ["打开<Apps>", "<please>打开<Apps>", "启动<Apps>"]},
		{"name": "music", "data": ["播放<Song>", "我想听<Song>", "播放音乐", "放首歌", "我想听歌"]},
		{"name": "hello", "data": ["你好", "您好"]},
		{"name": "confirm", "data": ["<Confirm>"]},
		{"name": "select", "data": ["<Select>"]}
	],
	"param": [
		{"name": "call", "protocal": "[{\"rc\":\"0\",\"domain\":\"CALL\",\"code\":\"\",\"message\":\"{1}\",\"semantic\":{\"intent\":{\"name\":\"{0}\"}},\"history\":\"CALL\"}]", "action": ["call"], "params": ["Contact", "MESSAGE"]},
		{"name": "sms", "protocal": "[{\"rc\":\"0\",\"domain\":\"SMS\",\"code\":\"SMS_SEND\",\"message\":\"{1}\",\"semantic\":{\"intent\":{\"name\":\"{0}\"}},\"history\":\"SMS\"}]", "action": ["sms"], "params": ["Contact", "MESSAGE"]},
		{"name": "app", "protocal": "[{\"rc\":\"0\",\"domain\":\"APP\",\"code\":\"APP_LAUNCH\",\"message\":\"{1}\",\"semantic\":{\"intent\":{\"name\":\"{0}\",\"code\":\"APP_LAUNCH\"}},\"history\":\"APP\"}]", "action": ["app"], "params": ["Apps", "MESSAGE"]},
		{"name": "song", "protocal": "[{\"rc\":\"0\",\"domain\":\"MUSIC\",\"code\":\"SEARCH_SONG\",\"message\":\"{1}\",\"semantic\":{\"intent\":{\"song\":\"{0}\"}},\"history\":\"MUSIC\"}]", "action": ["music"], "params": ["Song", "MESSAGE"]},
		{"name": "music", "protocal": "[{\"rc\":\"0\",\"domain\":\"MUSIC\",\"code\":\"SEARCH_RANDOM\",\"message\":\"{0}\",\"semantic\":{\"intent\":{}},\"history\":\"MUSIC\"}]", "action": ["music"], "params": ["MESSAGE"]},
		{"name": "hello", "protocal": "[{\"rc\":\"0\",\"domain\":\"UNKNOWN\",\"message\":\"{0}\",\"hasAnswer\":true,\"general\":{\"type\":\"T\",\"text\":\"你好，有什么可以帮您？\"},\"history\":\"UNKNOWN\"}]", "action": ["hello"], "params": ["MESSAGE"]},
		{"name": "confirm", "protocal": "[{\"domain\":\"DOMAIN_LOCAL\",\"confirm\":\"{0}\",\"message\":\"{1}\"}]", "action": ["confirm"], "params": ["Confirm", "MESSAGE"]},
		{"name": "confirm_text", "protocal": "[{\"domain\":\"DOMAIN_LOCAL\",\"confirm\":\"{0}\",\"message\":\"{1}\"}]", "action": [], "params": ["Confirm", "MESSAGE"]},
		{"name": "select", "protocal": "[{\"domain\":\"DOMAIN_LOCAL\",\"select\":\"{0}\",\"message\":\"{1}\"}]", "action": ["select"], "params": ["Select", "MESSAGE"]},
		{"name": "select_text", "protocal": "[{\"domain\":\"DOMAIN_LOCAL\",\"select\":\"{0}\",\"message\":\"{1}\"}]", "action": [], "params": ["Select", "MESSAGE"]}
	],
	"custom": {
		"Confirm": [["ok", "确定", "好的", "是的"], ["send", "发送"], ["cancel", "取消", "算了"]],
		"Select": [["1", "第一个", "第一"], ["2", "第二个", "第二"], ["3", "第三个", "第三"]]
	}
}
