{"ppt": {"page": [
  {"title": "Opening", "index": 0, "sec": 0, "img": "https://img.videocc.net/ppt/0.png", "t_img": "https://img.videocc.net/ppt/t0.png"},
  {"title": "Details", "index": 1, "sec": 5, "img": "https://img.videocc.net/ppt/1.png", "t_img": "https://img.videocc.net/ppt/t1.png"}
]}}
